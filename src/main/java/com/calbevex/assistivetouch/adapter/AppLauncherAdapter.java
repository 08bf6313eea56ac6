/*
 * Feeds a list of AppLauncher entries to an AdapterView, one row per entry showing the entry's
 * stored label and the icon loaded from its ResolveInfo. The constructor caches the PackageManager
 * that getView uses for icons. setAppLaunchers swaps in a whole new list and asks attached views
 * to redraw.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.logic.ThemeLogic;

import java.util.List;

public class AppLauncherAdapter extends BaseAdapter {
    private Context context;
    private List<AppLauncher> appLaunchers;
    private PackageManager pm;

    public void setAppLaunchers(List<AppLauncher> appLaunchers) {
        this.appLaunchers = appLaunchers;
        notifyDataSetChanged();
    }

    public AppLauncherAdapter(Context context, List<AppLauncher> appLaunchers) {
        this.context = context;
        this.appLaunchers = appLaunchers;
        this.pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list throws here, so the constructor and setAppLaunchers must always be given a
        // list.
        return appLaunchers.size();
    }

    @Override
    public Object getItem(int position) {
        return appLaunchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, the row layout's resource id, so ids do not tell
        // rows apart.
        return R.layout.item_app_launcher;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered; only a fresh row is inflated, and it is inflated
        // without a parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_launcher, null);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        AppLauncher bean = appLaunchers.get(position);
        tvName.setText(bean.label);
        // The icon is loaded through the PackageManager on every bind, so nothing is cached
        // between scrolls.
        Drawable icon = bean.resolveInfo.loadIcon(pm);
        ivIcon.setImageDrawable(icon);
		// The text color is looked up from the current theme by key on every bind, so a theme
		// change shows on the next redraw.
		tvName.setTextColor(ThemeLogic.getInstance(parent.getContext()).getColor(parent.getContext(),
                "color_app_launcher_item_text"));
        return convertView;
    }

}
