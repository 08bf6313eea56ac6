/*
 * Lists one choice for each entry in SettingBean.TYPES. When one is tapped, it saves that type
 * into the panel slot named by the SettingBean the activity was started with, then closes.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbevex.assistivetouch.adapter.SettingChooseAdapter;
import com.calbevex.assistivetouch.bean.SettingBean;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.ArrayList;

/**
 * 设置面板设置
 */
public class SettingsPanelChooseActivity extends BaseActivity {
	private ListView lvSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings_panel_choose);
		initUI();

		// Only the type field is filled in for each list item.
		int[] types = SettingBean.TYPES;
		ArrayList<SettingBean> settingBeans = new ArrayList<SettingBean>();
		for (int i = 0; i < types.length; i++) {
			SettingBean settingBean = new SettingBean();
			settingBean.type = types[i];
			settingBeans.add(settingBean);
		}

		SettingChooseAdapter adapter = new SettingChooseAdapter(settingBeans);
		lvSetting.setAdapter(adapter);
	}

	private void initUI() {
		lvSetting = (ListView) findViewById(R.id.lv_setting);
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				SettingBean selectedSettingBean = (SettingBean) adapterView.getItemAtPosition(position);
				// The launching intent must supply a serializable setting_bean extra; its index
				// selects which slot receives the tapped type.
				SettingBean settingBean = (SettingBean) getIntent().getSerializableExtra("setting_bean");
				AssistiveTouchLogic.getInstance().saveSettingBean(getApplicationContext(), settingBean.index,
						selectedSettingBean.type);
				finish();
			}
		});
	}
}
