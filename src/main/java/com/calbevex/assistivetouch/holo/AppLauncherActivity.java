/*
 * Fills a grid from EasyTouchService's static app list. A runnable posted in onResume checks every
 * 200 ms until the service reports the list loaded, and each text change refilters the list once
 * it is loaded. Tapping a cell starts that app's launcher activity in a new task and closes this
 * screen. A failed start keeps the screen open and shows a toast. onPause stops the polling.
 */
package com.calbevex.assistivetouch.holo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.calbevex.assistivetouch.adapter.AppLauncherAdapter;
import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app drawer: the launchable apps that EasyTouchService has loaded and not hidden, filtered by
 * the typed text on label or pinyin. The menu opens AppLauncherChooseActivity to hide apps.
 */
public class AppLauncherActivity extends BaseActivity {
	private static final int MENU_HIDE_APP = 1;

	private Handler handler = new Handler();
	private GridView gvApp;
	private EditText etSearchApp;
	private AppLauncherAdapter adapter;

	/** Polls until the service has the list loaded, then shows it. */
	private Runnable showAppsWhenLoaded = new Runnable() {
		@Override
		public void run() {
			if (EasyTouchService.isLoadedApps) {
				showApps();
			} else {
				// Checks again in 200 ms; this goes on only while the activity is resumed, since
				// onPause removes the runnable.
				handler.postDelayed(this, 200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_launcher);

		gvApp = (GridView) findViewById(R.id.gv_app);
		// Starts empty; showApps replaces its list each time the filter runs.
		adapter = new AppLauncherAdapter(getApplicationContext(), new ArrayList<AppLauncher>());
		gvApp.setAdapter(adapter);
		gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityInfo activityInfo = ((AppLauncher) parent.getItemAtPosition(position)).resolveInfo.activityInfo;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
				// NEW_TASK starts the app in a task of its own rather than in this activity's
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				try {
					startActivity(intent);
					// finish runs only after startActivity has returned without throwing.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.error_open_app_launcher, Toast.LENGTH_SHORT).show();
				}
			}
		});

		etSearchApp = (EditText) findViewById(R.id.et_search_app);
		etSearchApp.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text typed before the list has loaded is not lost: showApps reads the field when
				// the poller finally calls it.
				if (EasyTouchService.isLoadedApps) {
					showApps();
				}
			}
		});

		// The way to hide apps is shown until the user has opened that screen once.
		if (!AndroidUtils.getSharedPreferencesBooleanValue(this, "open_app_launcher_choose_activity", false)) {
			Toast.makeText(getApplicationContext(), R.string.tips_open_app_launcher_choose, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from hiding apps, the service may be reloading its list.
		handler.removeCallbacks(showAppsWhenLoaded);
		handler.post(showAppsWhenLoaded);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(showAppsWhenLoaded);
	}

	private void showApps() {
		// A blank keyword matches every app, since contains with an empty string is true. Typing "
		// Map" gives "map", which matches the label "Maps".
		String keyword = etSearchApp.getText().toString().trim().toLowerCase();
		List<AppLauncher> apps = new ArrayList<AppLauncher>();
		for (AppLauncher appLauncher : EasyTouchService.appLaunchers) {
			// searchKeyword is compared as it is stored and is not lowercased here.
			if (appLauncher.label.toLowerCase().contains(keyword) || appLauncher.searchKeyword.contains(keyword)) {
				apps.add(appLauncher);
			}
		}
		adapter.setAppLaunchers(apps);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_HIDE_APP, Menu.NONE, R.string.menu_hide_app);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_HIDE_APP) {
			// On return, onResume starts the poller again and the grid shows the reloaded list.
			startActivity(new Intent(getApplicationContext(), AppLauncherChooseActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
