/*
 * Lists recent tasks, showing each task's activity label and icon resolved through the package
 * manager from the task's base intent. An edit mode, switched with setEditMode, shows a close
 * button on each row that reports the row position to the registered delete listener; outside edit
 * mode the button is hidden. The row text color comes from the current theme.
 */
package com.calbevex.assistivetouch.adapter;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;

import java.util.ArrayList;

public class RecentTaskAdapter extends BaseAdatperImpl<RecentTaskInfo> {

    private boolean editMode = false;
    private OnDeleteButtonClickListener onDeleteButtonClickListener;

    public RecentTaskAdapter(ArrayList<RecentTaskInfo> dataList) {
        super(dataList);
    }

    @Override
    public long getItemId(int position) {
        // layout resource id of the item view
        return R.layout.item_recent_task;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        RecentTaskInfo recentTaskInfo = (RecentTaskInfo) getItem(position);
        PackageManager pm = parent.getContext().getPackageManager();
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        View btnAppClose = convertView.findViewById(R.id.btn_app_close);

        // If the component can't be resolved, the stack trace is printed and activityInfo stays
        // null, so the row falls back to an empty name and the default launcher icon.
        ActivityInfo activityInfo = null;
        try {
            activityInfo = pm.getActivityInfo(recentTaskInfo.baseIntent.getComponent(), 0);
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (activityInfo != null) {
            CharSequence label = activityInfo.loadLabel(pm);
            // A null label leaves the name view with whatever text it already held.
            if (label != null) {
                tvName.setText(label.toString());
            }
            Drawable icon = activityInfo.loadIcon(pm);
            if (icon != null) {
                ivIcon.setImageDrawable(icon);
            } else {
                ivIcon.setImageResource(R.drawable.ic_launcher_default);
            }
        } else {
            tvName.setText("");
            ivIcon.setImageResource(R.drawable.ic_launcher_default);
        }
        // Visibility is set in both branches so the button always matches the current mode rather
        // than an earlier state of the same view.
        if(editMode){
            btnAppClose.setVisibility(View.VISIBLE);
            // The click handler captures the position of this bind, so a click reports the row
            // index as it was when the row was last drawn.
            btnAppClose.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteButtonClickListener.onDeleteButtonClicked(v,position);
                }
            });
        }else{
            btnAppClose.setVisibility(View.GONE);
        }
        // The text color is looked up by the key "color_recent_task_item_text" in the current
        // theme on every bind, so a theme change shows on the next redraw.
        ThemeLogic themeLogic = ThemeLogic.getInstance(parent.getContext());
        tvName.setTextColor(themeLogic.getColor(parent.getContext(), "color_recent_task_item_text"));
        return convertView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Redraws all rows so every close button appears or hides at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
    
    public static interface OnDeleteButtonClickListener{
        public void onDeleteButtonClicked(View v, int position);
    }

    public OnDeleteButtonClickListener getOnDeleteButtonClickListener() {
        return onDeleteButtonClickListener;
    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener onDeleteButtonClickListener) {
        this.onDeleteButtonClickListener = onDeleteButtonClickListener;
    }
}
