/*
 * Shows a grid of every launchable app and lets the user toggle whether each launcher is hidden.
 * onCreate sorts the apps by the first character of their labels and wraps each in an AppLauncher,
 * marking it hidden when its package and class match an entry in the hidden list from
 * AssistiveTouchLogic. A grid click saves or deletes that entry through the same logic object,
 * flips the item's flag and redraws the grid. Any click sets dataChanged, which makes onPause send
 * the EasyTouchService.ACTION_APP_LAUNCHER_CHANGED broadcast.
 */
package com.calbevex.assistivetouch.holo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.calbevex.assistivetouch.adapter.AppLauncherChooseAdapter;
import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLauncherChooseActivity extends BaseActivity {

	private GridView gvApp;
	
	/**
	 * Nothing resets this once it is true, so every later onPause of the same activity broadcasts
	 * again, even if the user toggled an app back.
	 */
	private boolean dataChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_launcher_choose);
		
		initUI();
		
		final List<ResolveInfo> resolveInfos = ApplicationUtils.getLaunchableApps(getApplicationContext());
		// Only the first label character is compared, and case-sensitively: 'B' (66) minus 'a'
		// (97) gives -31, so all capitalised labels come before lowercase ones. Apps with the same
		// first letter keep their original order, because Collections.sort is stable.
		Collections.sort(resolveInfos, new Comparator<ResolveInfo>(){
			private final PackageManager pm = getPackageManager();
			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				// A label that throws, such as an empty one whose charAt(0) fails, keeps char 0
				// and sorts before every other app.
				char lChar = 0;
				char rChar = 0;
				
				try {
					lChar = lhs.loadLabel(pm).charAt(0);
				}catch(Exception e) {}
				
				
				try {
					rChar = rhs.loadLabel(pm).charAt(0);
				} catch(Exception e) {}
				
				return lChar - rChar;
			}});
		final ArrayList<ComponentName> hidedAppLaunchers = AssistiveTouchLogic.getInstance().queryHidedAppLaunchers(getApplicationContext());
		ArrayList<AppLauncher> appLaunchers = new ArrayList<AppLauncher>();
		for (ResolveInfo resolveInfo : resolveInfos) {
			String packageName = resolveInfo.activityInfo.packageName;
			String name = resolveInfo.activityInfo.name;
			AppLauncher appLauncher = new AppLauncher();
			appLauncher.resolveInfo = resolveInfo;
			appLauncher.isHided = false;
			// There is no break, so a duplicated hidden entry just sets the flag twice.
			for (ComponentName componentName : hidedAppLaunchers) {
				if (componentName.getPackageName().equals(packageName)
						&& componentName.getClassName().equals(name)) {
					appLauncher.isHided = true;
				}
			}
			appLaunchers.add(appLauncher);
		}
		
		AppLauncherChooseAdapter adapter = new AppLauncherChooseAdapter(getApplicationContext(), appLaunchers);
		gvApp.setAdapter(adapter);
		
		// The flag is written only on the first visit, and it stays true afterwards.
		if (!AndroidUtils.getSharedPreferencesBooleanValue(this, "open_app_launcher_choose_activity", false)) {
			AndroidUtils.setSharedPreferencesBooleanValue(this, "open_app_launcher_choose_activity", true);
		}
	}
	
	private void initUI() {
		gvApp = (GridView) findViewById(R.id.gv_app);
		gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				dataChanged = true;
				AppLauncher appLauncher = (AppLauncher) adapterView.getItemAtPosition(position);
				// The stored list is updated first, and then the in-memory flag is flipped. This
				// keeps the grid consistent with storage without reloading the app list.
				if (appLauncher.isHided) {
					AssistiveTouchLogic.getInstance().deleteHidedAppLauncher(getApplicationContext(), 
							new ComponentName(appLauncher.resolveInfo.activityInfo.packageName,
									appLauncher.resolveInfo.activityInfo.name));
				} else {
					AssistiveTouchLogic.getInstance().saveHideAppLauncher(getApplicationContext(), 
							new ComponentName(appLauncher.resolveInfo.activityInfo.packageName,
									appLauncher.resolveInfo.activityInfo.name));
				}
				appLauncher.isHided = !appLauncher.isHided;
				BaseAdapter adapter = (BaseAdapter) adapterView.getAdapter();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The broadcast goes out once per pause rather than once per click, so a batch of toggles
		// produces a single notification.
		if (dataChanged) {
			sendBroadcast(new Intent(EasyTouchService.ACTION_APP_LAUNCHER_CHANGED));
		}
	}
	
}
