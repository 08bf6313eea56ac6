/*
 * Renders MainPanelBean entries as rows of icon, name and optional description, with a placeholder
 * row for empty slots. Icon, label and description all come from MainPanelBean's static lookups by
 * the bean's type, using the parent view's context.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.MainPanelBean;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;
import com.calbevex.simpletools.common.utils.StringUtils;

import java.util.ArrayList;

public class MainPanelItemAdapter extends BaseAdatperImpl<MainPanelBean> {

	public MainPanelItemAdapter(ArrayList<MainPanelBean> list) {
		super(list);
	}

	@Override
	public long getItemId(int position) {
		return R.layout.item_main_panel;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		MainPanelBean bean = (MainPanelBean) getItem(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);

		// An empty slot shows no icon and the none string, and its description is hidden.
		if (bean.type == MainPanelBean.TYPE_NULL) {
			ivIcon.setImageDrawable(null);
			tvName.setText(R.string.none);
			tvDesc.setVisibility(View.GONE);
		} else {
			ivIcon.setImageDrawable(MainPanelBean.getIcon(context, bean.type));
			tvName.setText(MainPanelBean.getLabel(context, bean.type));
			String description = MainPanelBean.getDescription(context, bean.type);
			// The description shows only when StringUtils.isNull rejects it; visibility is set in
			// every branch so a reused row does not keep the previous entry's description.
			if (!StringUtils.isNull(description)) {
				tvDesc.setText(description);
				tvDesc.setVisibility(View.VISIBLE);
			} else {
				tvDesc.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
