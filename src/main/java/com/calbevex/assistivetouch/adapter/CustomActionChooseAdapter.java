/*
 * Shows each Action as a single text row labeled through the action's own getActionLabel, building
 * on BaseAdatperImpl for the list itself.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.Action;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;

import java.util.ArrayList;

public class CustomActionChooseAdapter extends BaseAdatperImpl<Action> {

	public CustomActionChooseAdapter(ArrayList<Action> list) {
		super(list);
	}

	@Override
	public long getItemId(int position) {
		return R.layout.item_custom_action;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		Action info = (Action) getItem(position);
		// convertView is used without a null check or inflation, so the view handed in must
		// already contain tv_name.
		TextView text1 = (TextView) convertView.findViewById(R.id.tv_name);
		text1.setText(info.getActionLabel(context));
		return convertView;
	}

}
