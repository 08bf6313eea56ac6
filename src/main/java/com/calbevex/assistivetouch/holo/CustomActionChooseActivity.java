/*
 * Lists every action value from ACTION_OPEN_TOUCH through ACTION_APPS for the single gesture type
 * passed in the "type" extra. Choosing a row stores that Action through
 * AssistiveTouchLogic.setClickAction and finishes, returning the user to the screen that launched
 * it.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.assistivetouch.adapter.CustomActionChooseAdapter;
import com.calbevex.assistivetouch.bean.Action;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.ArrayList;

public class CustomActionChooseActivity extends BaseActivity {
	
	private ListView lvCustomAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_action_choose);
		
		// A type matching none of the three cases leaves title null, and setText then shows empty
		// text.
		int type = getIntent().getIntExtra("type", 0);
		String title = null;
		switch(type) {
			case Action.TYPE_TAP: {
				title = getString(R.string.title_custom_action_choose_click);
				break;
			}
			case Action.TYPE_DOUBLE_TAP: {
				title = getString(R.string.title_custom_action_choose_double_click);
				break;
			}
			case Action.TYPE_LONG_TAP: {
				title = getString(R.string.title_custom_action_choose_long_click);
				break;
			}
		}
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		
		ArrayList<Action> actions = new ArrayList<Action>();
		// Both bounds are inclusive.
		for(int i=Action.ACTION_OPEN_TOUCH;i<=Action.ACTION_APPS;i++) {
			// action 4 is only offered on API 14 and later
			if (i == Action.ACTION_SYSTEM_RECENT_TASK && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				continue;
				
			Action action = new Action();
			// Each candidate carries the gesture type along with the action. The Action passed to
			// setClickAction therefore says which gesture it binds.
			action.type = type;
			action.action = i;
			actions.add(action);
		}
		
		lvCustomAction = (ListView) findViewById(R.id.lv_custom_action);
		lvCustomAction.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Action action = (Action) adapterView.getItemAtPosition(position);
				AssistiveTouchLogic.getInstance().setClickAction(getApplicationContext(), action);
				// Finishing immediately makes a single tap both save the choice and close the
				// list.
				CustomActionChooseActivity.this.finish();
			}
		});
		
		CustomActionChooseAdapter adapter = new CustomActionChooseAdapter(actions);
		lvCustomAction.setAdapter(adapter);
	}
	
}
