/*
 * Lists installed applications, given as ApplicationInfo objects, as rows of icon and name. No
 * Context reaches the constructor, so the PackageManager is fetched lazily from the parent view's
 * context on the first getView and kept for all later rows.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.holo.R;

import java.util.List;

public class FavorChooseAdapter extends BaseAdapter {
	private List<ApplicationInfo> applicationInfos;
	private PackageManager pm;

	public FavorChooseAdapter(List<ApplicationInfo> applicationInfos) {
		this.applicationInfos = applicationInfos;
	}

	@Override
	public int getCount() {
		return applicationInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return applicationInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Same value for every position: the row layout id.
		return R.layout.item_app_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		if (pm == null)
			pm = context.getPackageManager();

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, null);

		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);

		ApplicationInfo info = applicationInfos.get(position);
		// Label and icon are resolved through the PackageManager on every bind, with no caching.
		tvName.setText(info.loadLabel(pm));
		ivIcon.setImageDrawable(info.loadIcon(pm));

		return convertView;
	}
}
