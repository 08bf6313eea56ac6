/*
 * Shows the installed theme packages reported by ThemeLogic and marks the one in use. A tap
 * switches themes, and a long press starts uninstalling one. The list is rebuilt in onStart, so it
 * reflects packages removed while the system uninstaller was in front; initUI only wires the
 * listeners once.
 */
package com.calbevex.assistivetouch.holo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calbevex.assistivetouch.adapter.ThemeListAdapter;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * 
 *         加载本地主题列表,启用/删除
 */
public class ThemeListActivity extends BaseActivity {
	private ListView lvTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_theme_list);

		initUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ThemeLogic themeLogic = ThemeLogic.getInstance(getApplicationContext());
		ArrayList<PackageInfo> themes = themeLogic.getInstalledThemes(getApplicationContext());
		// A null or empty result hides the list and shows the tv_theme_null placeholder instead.
		if (themes == null || themes.size() <= 0) {
			lvTheme.setVisibility(View.GONE);
			findViewById(R.id.tv_theme_null).setVisibility(View.VISIBLE);
			return;
		}
		String packageName = themeLogic.getThemePackageName(getApplicationContext());
		// Stays -1 when the saved package is not among the installed themes, so no row is marked;
		// if the package appears twice, the last match wins.
		int selectedIndex = -1;
		for (int i = 0; i < themes.size(); i++) {
			String pn = themes.get(i).packageName;
			if (packageName.equals(pn)) {
				selectedIndex = i;
			}
		}
		ThemeListAdapter adapter = new ThemeListAdapter(themes);
		adapter.setSelectedIndex(selectedIndex);
		lvTheme.setAdapter(adapter);
		lvTheme.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_theme_null).setVisibility(View.GONE);

		// The delete hint appears only when AndroidUtils.isFirst reports the
		// show_delete_theme_tips key as first.
		if (AndroidUtils.isFirst("show_delete_theme_tips", getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.toast_delete_theme, Toast.LENGTH_LONG).show();
		}
	}

	private void initUI() {
		lvTheme = (ListView) findViewById(R.id.lv_theme);
		lvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ThemeListAdapter adapter = (ThemeListAdapter) adapterView.getAdapter();
				// The tapped row is marked, its package is saved as the theme, and
				// EasyTouchService is restarted to apply it.
				adapter.setSelectedIndex(position);
				PackageInfo packageInfo = (PackageInfo) adapterView.getItemAtPosition(position);
				String packageName = packageInfo.packageName;
				ThemeLogic.getInstance(getApplicationContext()).setThemePackageName(getApplicationContext(),
						packageName);
				EasyTouchService.restart(getApplicationContext());
			}
		});
		lvTheme.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

				PackageInfo packageInfo = (PackageInfo) adapterView.getItemAtPosition(position);
				String packageName = packageInfo.packageName;
				String themePackageName = ThemeLogic.getInstance(getApplicationContext()).getThemePackageName(
						getApplicationContext());
				// Neither the theme in use nor this app's own package can be removed; either one
				// only shows an error toast.
				if (themePackageName.equals(packageName) || getPackageName().equals(packageName)) {
					Toast.makeText(getApplicationContext(), R.string.toast_error_delete_theme, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = ApplicationUtils.getDeletePackageIntent(packageInfo.packageName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				// Returning true consumes the long press, so it does not also count as a tap that
				// would select the theme.
				return true;
			}
		});
	}
}
