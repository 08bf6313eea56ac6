/*
 * Builds a full-screen overlay that lists up to eight recent tasks of other apps that still have a
 * running process, and lets the user relaunch them or, with root, kill them. The constructor first
 * calls initUI(), which inflates the layout, wires the listeners and adds the view to the
 * service's window manager. It then filters ActivityManager's recent tasks and hands the remaining
 * tasks to a RecentTaskAdapter, or shows the empty-state text when none remain. Clicking an item,
 * pressing Back or tapping outside the dialog ends in close(), which removes the view and brings
 * back the floating button. open() only makes the already-added view visible and hides that
 * button.
 */
package com.calbevex.assistivetouch.holo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.chrisplus.rootmanager.RootManager;
import com.calbevex.assistivetouch.adapter.RecentTaskAdapter;
import com.calbevex.assistivetouch.logic.ShellCommand;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.assistivetouch.ui.WindowView;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Full-screen overlay that shows recent tasks in a grid. The window is added to the window manager
 * as soon as this object is built, open() shows it and close() removes it.
 */
public class RecentTasksWindow {
    /**
     * Owning service; it supplies the context, its windowManager field, and the calls that hide
     * and show the floating button.
     */
    private EasyTouchService easyTouchService;
    /**
     * Root overlay view; close() sets it to null, and that null is how a repeated close() is
     * detected.
     */
    private WindowView layoutRecentTask;
    /**
     * Grid of recent tasks inside the overlay; its adapter stays null when no task passes the
     * filter.
     */
    private GridView gvRecentTask;

    public RecentTasksWindow(final EasyTouchService easyTouchService) {
        this.easyTouchService = easyTouchService;
        // Must run first: the code below sets the adapter on gvRecentTask or hides it, and that
        // field is only assigned inside initUI().
        initUI();

        ActivityManager am = (ActivityManager)
                easyTouchService.getSystemService(Context.ACTIVITY_SERVICE);

        // Running processes keyed by process name, so each recent task can be checked by its
        // package name with one map lookup; a task whose package runs under a process with a
        // different name finds no entry and is dropped.
        HashMap<String, ActivityManager.RunningAppProcessInfo> runningAppProcMap =
                new HashMap<String, ActivityManager.RunningAppProcessInfo>();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcList = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProc : runningAppProcList) {
            runningAppProcMap
                    .put(runningAppProc.processName, runningAppProc);
        }

        // Asks for at most 12 recent tasks and skips ones the system marks unavailable; the loop
        // below keeps at most 8 of them.
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(
                12, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        ArrayList<ActivityManager.RecentTaskInfo> availableRecentTasks =
                new ArrayList<ActivityManager.RecentTaskInfo>();
        for (ActivityManager.RecentTaskInfo task : recentTasks) {
            if (task.baseIntent == null) {
                continue;
            }

            // A task counts as the launcher when its base intent has ACTION_MAIN and CATEGORY_HOME
            // among its categories; such tasks are skipped, so home is never listed.
            boolean isHome = false;
            String action = task.baseIntent.getAction();
            if (!StringUtils.isNull(action)) {
                if (action.equals(Intent.ACTION_MAIN)) {
                    Set<String> categories = task.baseIntent.getCategories();
                    if (categories != null) {
                        Iterator<String> iterator = categories.iterator();
                        while (iterator.hasNext()) {
                            String category = iterator.next();
                            if (category.equals(Intent.CATEGORY_HOME)) {
                                isHome = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (isHome) {
                continue;
            }

            ComponentName component = task.baseIntent.getComponent();
            if (component == null) {
                continue;
            }
            String packageName = component.getPackageName();
            // Drops this app's own task, so the overlay never offers to relaunch or kill itself.
            if (packageName.equals(
                    easyTouchService.getApplicationContext().getPackageName())) {
                continue;
            }

            ActivityManager.RunningAppProcessInfo procInfo = runningAppProcMap
                    .get(packageName);
            // Only tasks whose package matches a running process name are kept; tasks with no live
            // process are dropped.
            if (procInfo != null) {
                PackageManager pm =
                        easyTouchService.getPackageManager();
                try {
                    // Checks that the task's component still resolves to an activity; a removed
                    // package throws NameNotFoundException, which is logged and the task is
                    // skipped.
                    ActivityInfo activityInfo = pm.getActivityInfo(component,
                            0);
                    if (activityInfo == null) {
                        continue;
                    }

                    // Caps the list at 8: the first eight qualifying tasks are added and the ninth
                    // qualifying one ends the loop, so with 12 qualifying tasks only the first 8
                    // in recent order are shown.
                    if (availableRecentTasks.size() < 8) {
                        availableRecentTasks.add(task);
                    } else {
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        if (availableRecentTasks != null && availableRecentTasks.size() > 0) {
            RecentTaskAdapter adapter = new RecentTaskAdapter(availableRecentTasks);
            adapter.setOnDeleteButtonClickListener(new RecentTaskAdapter.OnDeleteButtonClickListener() {
                @Override
                public void onDeleteButtonClicked(View v, int position) {
                    // Killing a task needs root; without it the user gets a toast and the list is
                    // left unchanged.
                    if(!ShellCommand.isRootAvailable()){
                        Toast.makeText(easyTouchService, R.string.error_operation_need_root, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Takes the adapter from the grid, then reads the task at the tapped position
                    // and its package name, which becomes the shell command's argument.
                    RecentTaskAdapter adapter = (RecentTaskAdapter) gvRecentTask.getAdapter();
                    ActivityManager.RecentTaskInfo recentTask = (ActivityManager.RecentTaskInfo) adapter.getItem(position);
                    String packageName = recentTask.baseIntent.getComponent().getPackageName();

                    RootManager rm = RootManager.getInstance();
                    // When grantPermission() reports failure, the permission is requested again
                    // and nothing is killed; only a granted session runs the command and removes
                    // the item.
                    if(!rm.grantPermission()){
                        rm.grantPermission();
                    }else{
                        String command = ShellCommand.buildCommand(
                                "service call activity 79 s16 ", packageName);
                        rm.runCommand(command);

                        // Removes the entry from the adapter's own list and refreshes the grid, so
                        // later items shift down one position and stay in step with the view.
                        adapter.getList().remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            gvRecentTask.setAdapter(adapter);
        } else {
            // With no qualifying tasks, the grid is hidden and the tv_no_recent text is shown
            // instead.
            gvRecentTask.setVisibility(View.GONE);
            layoutRecentTask.findViewById(R.id.tv_no_recent).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the overlay, sets its window parameters, wires every listener and applies the
     * theme; the view is added to the window manager here, so it exists from construction on.
     */
    private void initUI() {
        layoutRecentTask = (WindowView) LayoutInflater.from(easyTouchService).inflate(
                R.layout.layout_winodw_recent_task, null);

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // TYPE_PHONE lets a window owned by a service sit above other apps, and MATCH_PARENT on
        // both axes makes the overlay cover the screen, so taps outside the dialog land on
        // layoutRecentTask.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window类型
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.windowAnimations = android.R.style.Animation_Dialog;
        wmParams.dimAmount = 1.0f;
        // TRANSLUCENT gives the window a pixel format with alpha, so transparent parts of the
        // layout show what lies beneath.
        wmParams.format = PixelFormat.TRANSLUCENT; // 位图格式
        layoutRecentTask.setLayoutParams(wmParams);
        // Back closes the overlay and consumes the key; any other key returns false and is not
        // consumed.
        layoutRecentTask.setOnWindowKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    close();
                    return true;
                }
                return false;
            }
        });
        easyTouchService.windowManager.addView(layoutRecentTask,
                wmParams);
        gvRecentTask = (GridView) layoutRecentTask
                .findViewById(R.id.gv_recent_task);
        gvRecentTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid item is the RecentTaskInfo itself, and its base intent is what gets
                // relaunched.
                ActivityManager.RecentTaskInfo task = (ActivityManager.RecentTaskInfo) parent.getItemAtPosition(position);
                Intent intent = task.baseIntent;
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service
                    // context rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    easyTouchService.startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    // When starting the recorded intent is refused, the intent is resolved to its
                    // package and that package's launch intent is started instead; any failure in
                    // this fallback ends in the security-error toast.
                    try {
                        PackageManager pm = easyTouchService.getPackageManager();
                        ResolveInfo info = pm.resolveActivity(intent, 0);
                        // If the intent no longer resolves, nothing is started and no toast is
                        // shown.
                        if (info != null && info.activityInfo != null) {
                            String packageName =
                                    info.activityInfo.packageName;
                            intent = pm.getLaunchIntentForPackage(packageName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            easyTouchService.startActivity(intent);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(easyTouchService.getApplicationContext(),
                                easyTouchService.getString(R.string.error_security_exception),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(easyTouchService.getApplicationContext(),
                            easyTouchService.getString(R.string.error_security_exception),
                            Toast.LENGTH_LONG).show();
                }
                // Reached after every outcome, success or failure, so a tap on an item always
                // dismisses the overlay.
                close();
            }
        });

        gvRecentTask.setLongClickable(true);
        gvRecentTask.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Per-listener flag, so the first-use tip and the root request happen only on the
            // first long-press that finds a non-empty list.
            private boolean init = false;

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RecentTaskAdapter adapter = (RecentTaskAdapter) gvRecentTask.getAdapter();
                if (!init && adapter.getCount() > 0) {
                    // Shows the kill tip when AndroidUtils.isFirst reports the kill_task key, then
                    // requests root ahead of any delete tap.
                    if (AndroidUtils.isFirst("kill_task", easyTouchService)) {
                        Toast.makeText(easyTouchService, R.string.tips_first_kill_task, Toast.LENGTH_LONG).show();
                    }

                    RootManager rm = RootManager.getInstance();
                    rm.grantPermission();

                    init = true;
                }

                // Each long-press flips the adapter's edit mode, whichever item was pressed.
                adapter.setEditMode(!adapter.isEditMode());

                return true;
            }
        });

        layoutRecentTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentTaskAdapter adapter = (RecentTaskAdapter) gvRecentTask.getAdapter();
                // A tap on the area around the dialog first leaves edit mode; it closes the
                // overlay only when edit mode is off or there is no adapter.
                if (adapter != null && adapter.isEditMode()) {
                    adapter.setEditMode(false);
                } else {
                    close();
                }
            }
        });

        View layoutDialog = layoutRecentTask.findViewById(R.id.lay_dialog);
        // Swallow clicks so they don't reach the outer layout and close the window
        layoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The dialog background, grid selector and both text colours are looked up in ThemeLogic
        // by key, so the overlay follows the current theme.
        layoutDialog.setBackgroundDrawable(ThemeLogic.getInstance(
                easyTouchService).getThemeDrawable(easyTouchService,
                "bg_recent_task"));
        gvRecentTask.setSelector(ThemeLogic.getInstance(easyTouchService)
                .getThemeDrawable(easyTouchService,
                        "selector_grid_item_app_launcher"));

        TextView tvRecent = (TextView) layoutRecentTask
                .findViewById(R.id.tv_recent);
        ThemeLogic.setTextColor(easyTouchService, tvRecent,
                "color_icon_text");

        TextView tvNoRecent = (TextView) layoutRecentTask
                .findViewById(R.id.tv_no_recent);
        ThemeLogic.setTextColor(easyTouchService, tvNoRecent,
                "color_icon_text");
    }

    /**
     * Only shows the view added during construction and hides the floating button; it must be
     * called before close(), since close() clears layoutRecentTask.
     */
    public void open() {
        layoutRecentTask.setVisibility(View.VISIBLE);
        easyTouchService.hideEasytouchButton();
    }

    /**
     * The window is removed and the reference cleared, so a second call does nothing.
     */
    public void close() {
        if (layoutRecentTask != null) {
            // showEasytouchButton() sits after removeView, so it runs only when removal did not
            // throw; the reference is cleared either way.
            try {
                layoutRecentTask.setVisibility(View.GONE);
                easyTouchService.windowManager.removeView(layoutRecentTask);
                easyTouchService.showEasytouchButton();
            } catch (Exception e) {
                /* Ignore */
            }
            layoutRecentTask = null;
        }
    }

}
