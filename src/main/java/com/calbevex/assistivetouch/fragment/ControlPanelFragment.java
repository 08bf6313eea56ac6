/*
 * Edits the floating button's configuration across three paged panels: first-panel slots,
 * second-panel slots and setting buttons, plus animation speed, alpha and size controls.
 * onActivityCreated looks up buttons by composed resource names and attaches click listeners. It
 * also binds the radio group and two seek bars to values read from AssistiveTouchLogic, and each
 * change is saved and announced to EasyTouchService by broadcast. onResume fills every slot button
 * from stored beans and keeps each bean as the view's tag, and onClick reads that tag back to open
 * a chooser activity. Paging hides one panel container, shows its neighbour and tracks the
 * position in currentPanel.
 */
package com.calbevex.assistivetouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.MainPanelBean;
import com.calbevex.assistivetouch.bean.SettingBean;
import com.calbevex.assistivetouch.holo.EasyTouchService;
import com.calbevex.assistivetouch.holo.MainPanelChooseActivity;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.holo.SettingsPanelChooseActivity;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.MainPanelLogic;

import java.util.ArrayList;

public class ControlPanelFragment extends Fragment implements View.OnClickListener{

	/**
	 * Application context taken in onCreate so the fragment does not hold the activity; used for
	 * preferences, broadcasts and resource lookups.
	 */
	private Context context;

	/**
	 * Root of the inflated layout; every findViewById goes through it, so it is only usable from
	 * onCreateView onward.
	 */
	private View contentView;
	
	/**
	 * Index of the visible panel into both panels and panelTitles; the bounds checks in onClick
	 * keep it within 0..panels.length-1.
	 */
	private int currentPanel = 0;
	
	/**
	 * Panel containers in paging order; must stay parallel to panelTitles, index for index.
	 */
	private int[] panels = new int[]{
			R.id.lay_first_panel,
			R.id.lay_second_panel,
			R.id.lay_setting_panel
	};
	
	/**
	 * Title shown for the panel at the same index in panels.
	 */
	private int[] panelTitles = new int[]{
			R.string.first_panel,
			R.string.second_panel,
			R.string.settings_panel
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		contentView = inflater.inflate(R.layout.layout_fragment_control_panel, container, false);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Setting buttons are numbered 1..8, while panel buttons run 0..8 (nine each); every named
		// id must exist in the layout because the looked-up view is used without a null check.
		for(int i=1; i<=8; i++){
			int id = context.getResources().getIdentifier("btn_setting_" + i, "id", context.getPackageName());
			View tv = contentView.findViewById(id);
			tv.setOnClickListener(this);
		}
		// Nine first-panel buttons, matching the btn_main_panel_0..8 cases in onClick.
		for(int i=0; i<=8; i++){
			int id = context.getResources().getIdentifier("btn_main_panel_" + i, "id", context.getPackageName());
			View tv = contentView.findViewById(id);
			tv.setOnClickListener(this);
		}
		for(int i=0; i<=8; i++){
			int id = context.getResources().getIdentifier("btn_second_panel_" + i, "id", context.getPackageName());
			View tv = contentView.findViewById(id);
			tv.setOnClickListener(this);
		}
		// 翻页按钮
		contentView.findViewById(R.id.btn_prev).setOnClickListener(this);
		contentView.findViewById(R.id.btn_next).setOnClickListener(this);
		
		// 动画速率
		int animDuration = AssistiveTouchLogic.getInstance().getAnimDuration(context);
        RadioGroup rgAnimSpeed = (RadioGroup) contentView.findViewById(R.id.rg_anim_speed);
        // Only the three stored durations map to a button; any other value leaves the group
        // unchecked. The check happens before the listener is attached, so the initial selection
        // does not write preferences or broadcast.
        switch(animDuration){
        case 160:
        	rgAnimSpeed.check(R.id.rb_quick);
        	break;
        case 230:
        	rgAnimSpeed.check(R.id.rb_normal);
        	break;
        case 300:
        	rgAnimSpeed.check(R.id.rb_slow);
        	break;
        }
        rgAnimSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// commit writes synchronously, so the new duration is on disk before the broadcast
				// below reaches the service.
				SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
				switch(checkedId){
				case R.id.rb_quick:
					editor.putInt("anim_duation", 160).commit();
					break;
				case R.id.rb_normal:
					editor.putInt("anim_duation", 230).commit();
					break;
				case R.id.rb_slow:
					editor.putInt("anim_duation", 300).commit();
					break;
				}
				// 动画改变,广播通知服务动画变化，立即生效
				Intent intent = new Intent(EasyTouchService.ACTION_ANIMATION_SETTING_CHANGED);
		        context.sendBroadcast(intent);
			}
		});
        // 透明度
        SeekBar sbAlpha = (SeekBar) contentView.findViewById(R.id.sb_alpha);
        // Alpha progress ranges 0..200; the stored value is placed directly as the starting
        // progress.
        sbAlpha.setMax(200);
        int alpha = AssistiveTouchLogic.getInstance().getAlpha(context);
        sbAlpha.setProgress(alpha);
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The service is told only when the drag ends, while the value itself is saved on
				// every step in onProgressChanged.
				Intent intent = new Intent(EasyTouchService.ACTION_SETTING_CHANGED);
		        context.sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Skips changes made by code, such as the setProgress above, so only user drags
				// are stored.
				if(fromUser)
					AssistiveTouchLogic.getInstance().setAlpha(context, progress);
			}
		});
        
        // 大小
        
        SeekBar sbSize = (SeekBar) contentView.findViewById(R.id.sb_size);
        // Progress is measured in pixels, from 0 up to the button dimension; for example, with a
        // 60 px dimension, progress 30 stores a size of 30.
        int maxSize = getResources().getDimensionPixelSize(R.dimen.size_float_button);
		sbSize.setMax(maxSize);
        int size = AssistiveTouchLogic.getInstance().getSize(context);
        // Set before the listener is attached, and onProgressChanged also filters on fromUser, so
        // startup does not re-save the size.
        sbSize.setProgress(size);
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// As with alpha, one broadcast per finished drag rather than per step.
				Intent intent = new Intent(EasyTouchService.ACTION_SETTING_CHANGED);
		        context.sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each intermediate drag position is saved; the service is not told until
				// onStopTrackingTouch.
				if(fromUser)
					AssistiveTouchLogic.getInstance().setSize(context, progress);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so choices made in the chooser activities appear when the user
		// returns here.
		loadFirstPanel();
		loadSecondPanel();
		loadSettingsPanel();
	}
	
	private void loadSecondPanel() {
		// Uses the activity as context here, while loadSettingsPanel uses the application context
		// field.
		Context context = getActivity();
		ArrayList<MainPanelBean> mainPanelBeans = MainPanelLogic.getInstance().getMainPanelBeans(context, MainPanelBean.PANEL_SECOND);
		Resources resources = getResources();
		String packageName = getActivity().getPackageName();
		// The bean at list position i fills btn_second_panel_i, and bean.index is overwritten with
		// that position so the chooser knows which slot it edits.
		for(int i=0; i<mainPanelBeans.size(); i++){
			MainPanelBean bean = mainPanelBeans.get(i);
			String prefix = "btn_second_panel_";
			int id = resources.getIdentifier(prefix + i, "id", packageName);
			TextView btn = (TextView) contentView.findViewById(id);
			bean.index = i;
			int type = bean.type;
			Drawable icon = MainPanelBean.getIcon(context, type);
			String label = MainPanelBean.getLabel(context, type);
			// type 0 means no function assigned
			if (type == MainPanelBean.TYPE_NULL) {
				icon = this.getActivity().getResources().getDrawable(R.drawable.selector_ic_favor_null);
				label = getString(R.string.none);
			} else {
				icon = MainPanelBean.getIcon(context, type);
				label = MainPanelBean.getLabel(context, type);
			}
			// Icon goes above the text (top compound drawable).
			btn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			btn.setText(label);
			// The tag is what onClick passes to the chooser activity.
			btn.setTag(bean);
		}
	}

	private void loadFirstPanel() {
		Context context = getActivity();
		// Same filling as loadSecondPanel, but for PANEL_MAIN beans and the btn_main_panel_ ids.
		ArrayList<MainPanelBean> mainPanelBeans = MainPanelLogic.getInstance().getMainPanelBeans(context, MainPanelBean.PANEL_MAIN);
		Resources resources = getResources();
		String packageName = getActivity().getPackageName();
		for(int i=0; i<mainPanelBeans.size(); i++){
			MainPanelBean bean = mainPanelBeans.get(i);
			String prefix = "btn_main_panel_";
			int id = resources.getIdentifier(prefix + i, "id", packageName);
			TextView btn = (TextView) contentView.findViewById(id);
			// The position in the list becomes the slot index sent to MainPanelChooseActivity.
			bean.index = i;
			int type = bean.type;
			Drawable icon = MainPanelBean.getIcon(context, type);
			String label = MainPanelBean.getLabel(context, type);
			// type 0 means no function assigned
			if (type == MainPanelBean.TYPE_NULL) {
				icon = this.getActivity().getResources().getDrawable(R.drawable.selector_ic_favor_null);
				label = getString(R.string.none);
			} else {
				icon = MainPanelBean.getIcon(context, type);
				label = MainPanelBean.getLabel(context, type);
			}
			btn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			btn.setText(label);
			btn.setTag(bean);
		}
	}

	private void loadSettingsPanel() {
		ArrayList<SettingBean> settingBeans = AssistiveTouchLogic.getInstance().getSettingBeans(context);
		Resources resources = context.getResources();
		for(int i=0; i<settingBeans.size(); i++){
			SettingBean bean = settingBeans.get(i);
			// Unlike the panel loaders, the button is chosen by bean.index, not by list position,
			// so list order does not matter; indices must fall in 1..8 to match existing ids.
			int id = resources.getIdentifier("btn_setting_" + bean.index, "id", context.getPackageName());
			TextView btn = (TextView) contentView.findViewById(id);
			btn.setTag(bean);
			// Each known type sets icon, label and selected state; a type outside these cases
			// still gets its tag but keeps the layout's icon and text.
			switch (bean.type) {
			case SettingBean.TYPE_SCREEN_BRIGHTNESS:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_screen_lightness), null, null);
				btn.setText(R.string.screen_lightness);
				// Selected state drives the selector drawable's appearance.
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_AUTO_ROTATION:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_auto_orientation), null, null);
				btn.setText(R.string.auto_orientation);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_FLASHLIGHT:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_flashlight), null, null);
				btn.setText(R.string.flashlight);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_BLUETOOTH:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_bluetooth), null, null);
				btn.setText(R.string.blue_tooth);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_APN:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_mobile_network), null, null);
				btn.setText(R.string.moblie_network);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_WIFI:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_wifi), null, null);
				btn.setText(R.string.wifi);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_GPS:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_gps), null, null);
				btn.setText(R.string.gps);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_RINGTON:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_ringer_normal), null, null);
				btn.setText(R.string.ringer_mode);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_AIRPLANE_MODE:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_airplane), null, null);
				btn.setText(R.string.airplane_mode);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_VOLUME:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_volume_up), null, null);
				btn.setText(R.string.volume);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_VOLUME_DOWN:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_volume_up), null, null);
				btn.setText(R.string.volume);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_SCREEN_LIGHT:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_screen_light), null, null);
				btn.setText(R.string.screen_light);
				btn.setSelected(true);
				break;
			case SettingBean.TYPE_AUTO_SYNC:
				btn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.selector_ic_sync), null, null);
				btn.setText(R.string.auto_sync);
				btn.setSelected(true);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only views registered in onActivityCreated reach here: panel slots, paging buttons and
		// setting buttons.
		switch (v.getId()) {
		case R.id.btn_main_panel_0: 
		case R.id.btn_main_panel_1: 
		case R.id.btn_main_panel_2: 
		case R.id.btn_main_panel_3: 
		case R.id.btn_main_panel_4: 
		case R.id.btn_main_panel_5: 
		case R.id.btn_main_panel_6: 
		case R.id.btn_main_panel_7: 
		case R.id.btn_main_panel_8: 
			// The tag was set by loadFirstPanel in onResume; the panel extra tells the chooser
			// which set of slots to update.
			MainPanelBean mainPanelBean = (MainPanelBean) v.getTag();
			Intent mainPanelIntent = new Intent(context, MainPanelChooseActivity.class);
			mainPanelIntent.putExtra("main_panel_bean", mainPanelBean);
			mainPanelIntent.putExtra("panel", MainPanelBean.PANEL_MAIN);
			getActivity().startActivity(mainPanelIntent);
			break;
		case R.id.btn_second_panel_0: 
		case R.id.btn_second_panel_1: 
		case R.id.btn_second_panel_2: 
		case R.id.btn_second_panel_3: 
		case R.id.btn_second_panel_4: 
		case R.id.btn_second_panel_5: 
		case R.id.btn_second_panel_6: 
		case R.id.btn_second_panel_7: 
		case R.id.btn_second_panel_8: 
			// Same flow as the first panel, marked PANEL_SECOND.
			MainPanelBean secondPanelBean = (MainPanelBean) v.getTag();
			Intent secondPanelIntent = new Intent(context, MainPanelChooseActivity.class);
			secondPanelIntent.putExtra("main_panel_bean", secondPanelBean);
			secondPanelIntent.putExtra("panel", MainPanelBean.PANEL_SECOND);
			getActivity().startActivity(secondPanelIntent);
			break;
		case R.id.btn_prev:
			// 上一页
			if(currentPanel > 0){
				contentView.findViewById(panels[currentPanel]).setVisibility(View.GONE);
				currentPanel--;
				contentView.findViewById(panels[currentPanel]).setVisibility(View.VISIBLE);
				TextView tvPanelTitle = (TextView) contentView.findViewById(R.id.tv_panel_title);
				tvPanelTitle.setText(panelTitles[currentPanel]);
			}
			break;
		case R.id.btn_next:
			// 下一页
			if(currentPanel < panels.length - 1){
				contentView.findViewById(panels[currentPanel]).setVisibility(View.GONE);
				currentPanel++;
				contentView.findViewById(panels[currentPanel]).setVisibility(View.VISIBLE);
				TextView tvPanelTitle = (TextView) contentView.findViewById(R.id.tv_panel_title);
				tvPanelTitle.setText(panelTitles[currentPanel]);
			}
			break;
		// The only remaining registered views are btn_setting_1..8, whose tags hold SettingBean
		// objects set in loadSettingsPanel.
		default:
			SettingBean settingBean = (SettingBean) v.getTag();
			Intent settingIntent = new Intent(context, SettingsPanelChooseActivity.class);
			settingIntent.putExtra("setting_bean", settingBean);
			getActivity().startActivity(settingIntent);
			break;
		}
	}
}
