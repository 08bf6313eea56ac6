/*
 * Lists each launchable app once, sorted by label. A tap stores the chosen package for the request
 * named in the intent, then broadcasts ACTION_OPEN_TOUCH and closes.
 */
package com.calbevex.assistivetouch.holo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.assistivetouch.adapter.FavorChooseAdapter;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Lets the user pick an app for the floating panel. The "request" extra says where the choice
 * goes: 1001 a favourite slot ("index"), 1002 the app that the time button opens. The panel is
 * opened again on the page that shows the choice.
 */
public class AppChooseActivity extends BaseActivity {
	public static final int REQUEST_FAVOR = 1001;
	public static final int REQUEST_TIME_APP = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_choose);

		// Without a "request" extra the choice is treated as a favourite, and without "index" it
		// goes to slot 0.
		final int request = getIntent().getIntExtra("request", REQUEST_FAVOR);
		final int index = getIntent().getIntExtra("index", 0);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));

		final PackageManager pm = getPackageManager();
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		HashSet<String> packageNames = new HashSet<String>();
		for (ResolveInfo resolveInfo : ApplicationUtils.getLaunchableApps(getApplicationContext())) {
			// A package with several launcher activities appears only once, with the application
			// info of the first activity found.
			if (packageNames.add(resolveInfo.activityInfo.packageName)) {
				apps.add(resolveInfo.activityInfo.applicationInfo);
			}
		}
		Collections.sort(apps, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
				// Orders by label, ignoring case; each comparison loads both labels again.
				return lhs.loadLabel(pm).toString().compareToIgnoreCase(rhs.loadLabel(pm).toString());
			}
		});

		ListView lvApp = (ListView) findViewById(R.id.lv_app);
		lvApp.setAdapter(new FavorChooseAdapter(apps));
		lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = ((ApplicationInfo) parent.getItemAtPosition(position)).packageName;
				Intent openTouch = new Intent(EasyTouchService.ACTION_OPEN_TOUCH);
				if (request == REQUEST_TIME_APP) {
					// commit writes the preference synchronously, so it is stored before the
					// broadcast goes out.
					getSharedPreferences("config", MODE_PRIVATE).edit()
							.putString("time_app_package_name", packageName).commit();
				} else {
					AssistiveTouchLogic.getInstance().saveFavor(getApplicationContext(), index, packageName);
					// Only the favourite case names a panel; the time-app broadcast carries no
					// panel_id.
					openTouch.putExtra("panel_id", R.id.lay_favor);
				}
				sendBroadcast(openTouch);
				finish();
			}
		});
	}
}
