/*
 * Settings screen that shows the action currently bound to tap, double tap and long tap. Each row
 * opens CustomActionChooseActivity with that gesture's type constant in the "type" extra.
 */
package com.calbevex.assistivetouch.holo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.Action;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;

public class CustomActionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_action);
		
		initUI();
	}
	
	private void initUI() {
		findViewById(R.id.lay_custom_action_click).setOnClickListener(this);
		findViewById(R.id.lay_custom_action_double_click).setOnClickListener(this);
		findViewById(R.id.lay_custom_action_long_click).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Labels are refreshed here rather than in onCreate. When the chooser stores a new action
		// and finishes, returning to this screen shows the new choice.
		updateClickAction();
	}
	
	// Click types: 1 = click, 2 = double click, 3 = long click
	private void updateClickAction() {
		TextView tvActionClick = (TextView) findViewById(R.id.tv_action_one_click);
		// Each label comes from the stored Action for that gesture, rendered by its own
		// getActionLabel.
		tvActionClick.setText(AssistiveTouchLogic.getInstance().getClickAction(getApplicationContext(), Action.TYPE_TAP).getActionLabel(getApplicationContext()));
		
		TextView tvActionDoubleClick = (TextView) findViewById(R.id.tv_action_double_click);
		tvActionDoubleClick.setText(AssistiveTouchLogic.getInstance().getClickAction(getApplicationContext(), Action.TYPE_DOUBLE_TAP).getActionLabel(getApplicationContext()));
		
		TextView tvActionLongClick = (TextView) findViewById(R.id.tv_action_long_click);
		tvActionLongClick.setText(AssistiveTouchLogic.getInstance().getClickAction(getApplicationContext(), Action.TYPE_LONG_TAP).getActionLabel(getApplicationContext()));
	}

	@Override
	public void onClick(View v) {
		// The "type" key must match the key CustomActionChooseActivity reads. That activity falls
		// back to 0 when the extra is missing.
		Intent intent = new Intent(getApplicationContext(), CustomActionChooseActivity.class);
		
		// Only the three rows registered in initUI use this listener, so one case always sets the
		// extra.
		switch(v.getId()) {
			case R.id.lay_custom_action_click: {
				intent.putExtra("type", Action.TYPE_TAP);
				break;
			}
			case R.id.lay_custom_action_double_click: {
				intent.putExtra("type", Action.TYPE_DOUBLE_TAP);
				break;
			}
			case R.id.lay_custom_action_long_click: {
				intent.putExtra("type", Action.TYPE_LONG_TAP);
				break;
			}
		}
		
		startActivity(intent);
	}
}
