/*
 * Lists installed theme packages with their icon and label, and marks one row as selected. This
 * app's own package is shown under the default-theme name instead of its own label. selectedIndex
 * starts at -1, which matches no position, so no row is marked until a selection is set.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.holo.R;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;

import java.util.ArrayList;

public class ThemeListAdapter extends BaseAdatperImpl<PackageInfo> {

    /**
     * Index into the data list of the row that shows the selection indicator; -1 means none.
     */
    private int selectedIndex = -1;

    public ThemeListAdapter(ArrayList<PackageInfo> resultList) {
        super(resultList);
    }

    @Override
    public long getItemId(int position) {
        // layout resource id of the item view
        return R.layout.item_theme_list;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        PackageInfo packageInfo = (PackageInfo) getItem(position);
        Context context = parent.getContext();
        PackageManager pm = context.getPackageManager();
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView ivSelectedIndicator = (ImageView) convertView.findViewById(R.id.iv_selected_indicator);
        // INVISIBLE rather than GONE keeps the indicator's space, so selected and unselected rows
        // keep the same layout.
        if (position == selectedIndex) {
            ivSelectedIndicator.setVisibility(View.VISIBLE);
        } else {
            ivSelectedIndicator.setVisibility(View.INVISIBLE);
        }
        String packageName = packageInfo.packageName;
        // The app's own package stands for the built-in theme, so it gets a fixed name instead of
        // the app label; its icon is still loaded below like any other package's.
        if (packageName.equals(context.getPackageName())) {
            tvName.setText(R.string.default_theme);
        } else {
            tvName.setText(packageInfo.applicationInfo.loadLabel(pm));
        }
        ivIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        notifyDataSetChanged();
        this.selectedIndex = selectedIndex;
    }

}
