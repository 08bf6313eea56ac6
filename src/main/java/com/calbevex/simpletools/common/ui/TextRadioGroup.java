/*
 * Makes the child TextViews of a linear layout act as a single-choice group, marking the chosen
 * one as selected. On first attach to a window it puts one click listener on every child and
 * selects the child whose id matches the stored checked id. Each click then selects the tapped
 * child and deselects the rest.
 */
package com.calbevex.simpletools.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TextRadioGroup extends LinearLayout {
	private ArrayList<TextView> radios;
	private OnCheckedChangedListener onCheckedChangedListener;
	private boolean inited = false;
	private int checkedId;

	public TextRadioGroup(Context context) {
		super(context);
	}

	public TextRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {
		inited = true;
		TextRadioOnClickListener onClickListener = new TextRadioOnClickListener();
		radios = new ArrayList<TextView>();
		int count = this.getChildCount();
		TextView radio;
		for (int i = 0; i < count; i++) {
			// Every direct child must be a TextView, or this cast throws; children added after the
			// first attach are not tracked.
			radio = (TextView) this.getChildAt(i);
			radio.setOnClickListener(onClickListener);
			radios.add(radio);
			if (checkedId == radio.getId())
				checked(radio);
			else
				unCheck(radio);
		}
	}
	
	/**
	 * Only stores the id, which is read once when init runs on first attach; calls after that
	 * change nothing visible.
	 */
	public void setChecked(int id) {
		checkedId = id;
	}

	private class TextRadioOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			for (TextView radio : radios) {
				if (radio == v) {
					checked(radio);
				} else
					unCheck(radio);
			}
		}
	}

	private void checked(TextView radio) {
		radio.setSelected(true);
		System.out.println("radio.setSelected(true);");
		if (onCheckedChangedListener != null) {
			// Fires on every selection, including the initial one during init and repeat taps on
			// the child already selected. A listener set before attach therefore also sees the
			// starting choice.
			onCheckedChangedListener.onCheckedChanged(this, radio);
		}
	}

	private void unCheck(TextView radio) {
		radio.setSelected(false);
	}

	public interface OnCheckedChangedListener {
		public void onCheckedChanged(TextRadioGroup group, View check);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!inited) {
			init();
		}
	}
	
	public OnCheckedChangedListener getOnCheckedChangedListener() {
		return onCheckedChangedListener;
	}

	public void setOnCheckedChangedListener(
			OnCheckedChangedListener onCheckedChangedListener) {
		this.onCheckedChangedListener = onCheckedChangedListener;
	}

}
