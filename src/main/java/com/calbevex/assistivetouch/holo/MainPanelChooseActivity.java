/*
 * Lets the user choose what a main-panel slot shows. It lists one MainPanelBean per type from
 * TYPE_NULL through TOTAL_TYPES. On a tap it writes the chosen type into the bean from the
 * "main_panel_bean" extra, saves it for the panel in "panel", closes and restarts
 * EasyTouchService.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbevex.assistivetouch.adapter.MainPanelItemAdapter;
import com.calbevex.assistivetouch.bean.MainPanelBean;
import com.calbevex.assistivetouch.logic.MainPanelLogic;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.ArrayList;

public class MainPanelChooseActivity extends BaseActivity {
	
	private ListView lvMainPanelItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_panel_choose);
		initUI();
		
		ArrayList<MainPanelBean> list = new ArrayList<MainPanelBean>();
		// The bound is inclusive, so the list holds TOTAL_TYPES - TYPE_NULL + 1 beans, each with
		// only its type set.
		for(int i=MainPanelBean.TYPE_NULL;i<=MainPanelBean.TOTAL_TYPES;i++){
			MainPanelBean bean = new MainPanelBean();
			bean.type = i;
			list.add(bean);
		}
		
		MainPanelItemAdapter adapter = new MainPanelItemAdapter(list);
		lvMainPanelItem.setAdapter(adapter);
	}
	
	private void initUI(){
		lvMainPanelItem = (ListView)findViewById(R.id.lv_main_panel_item);
		lvMainPanelItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainPanelBean bean = (MainPanelBean)parent.getItemAtPosition(position);
				
				// The caller must pass "main_panel_bean"; only its type is replaced and its other
				// fields are kept. A missing "panel" falls back to PANEL_SECOND.
				MainPanelBean currentBean = (MainPanelBean)getIntent().getSerializableExtra("main_panel_bean");
				currentBean.type = bean.type;
				
				int panel = getIntent().getIntExtra("panel", MainPanelBean.PANEL_SECOND);
				MainPanelLogic.getInstance().saveMainPanelBean(getApplicationContext(), panel, currentBean);
				finish();
				
				EasyTouchService.restart(getApplicationContext());
			}
		});
	}

}
