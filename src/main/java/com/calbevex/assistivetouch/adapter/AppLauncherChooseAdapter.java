/*
 * Lists AppLauncher entries for picking, with labels read live from each ResolveInfo and a
 * background marker on entries flagged as hidden. The public scrollState field is read on every
 * bind: while it is anything but idle, rows show a themed placeholder icon instead of loading the
 * real one. A caller that updates it from scroll events must refresh the list once scrolling stops
 * for the real icons to appear.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.logic.ThemeLogic;

import java.util.List;

public class AppLauncherChooseAdapter extends BaseAdapter {
    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so real icons load until a caller changes it.
     */
    public int scrollState;
    private Context context;
    private List<AppLauncher> appLaunchers;
    private PackageManager pm;

    public void setAppLaunchers(List<AppLauncher> appLaunchers) {
        this.appLaunchers = appLaunchers;
        notifyDataSetChanged();
    }

    public AppLauncherChooseAdapter(Context context, List<AppLauncher> appLaunchers) {
        this.context = context;
        this.appLaunchers = appLaunchers;
        this.pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return appLaunchers.size();
    }

    @Override
    public Object getItem(int position) {
        return appLaunchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // This value doubles as the row layout that getView inflates, so changing it changes the
        // row layout.
        return R.layout.item_app_launcher_choose;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The long id is narrowed back to the int layout id.
            convertView = layoutInflater.inflate((int) getItemId(position), null);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);

        AppLauncher launcher = appLaunchers.get(position);
        tvName.setText(launcher.resolveInfo.loadLabel(pm));

        // Load real icons only while the list is idle
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            ivIcon.setImageDrawable(launcher.resolveInfo.loadIcon(pm));
        } else {
            ThemeLogic.setImageDrawable(parent.getContext(), ivIcon, "ic_launcher");
        }

        // Both branches set the background, so a recycled row never keeps the hidden marker of the
        // entry it showed before.
        if (launcher.isHided) {
            convertView.setBackgroundResource(R.drawable.shape_indicator_hided_app_launcher);
        } else {
            convertView.setBackgroundDrawable(null);
        }

        return convertView;
    }
}
