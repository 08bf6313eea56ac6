package com.calbevex.assistivetouch.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevex.assistivetouch.bean.MainPanelBean;

import java.util.ArrayList;

/**
 * Reads and writes the 9 slot assignments of each main panel type in the "config" preferences.
 */
public class MainPanelLogic {

	public static MainPanelLogic instance;

	public static MainPanelLogic getInstance() {
		if (instance == null) {
			instance = new MainPanelLogic();
		}
		return instance;
	}

	public ArrayList<MainPanelBean> getMainPanelBeans(Context context, int type) {
		ArrayList<MainPanelBean> mainPanelBeans = new ArrayList<MainPanelBean>();
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
		for (int i = 0; i < 9; i++) {
			// Key is "main_panel_<type>_<slot>", e.g. type 1 slot 3 is "main_panel_1_3", default
			// 8.
			int t = sharedPreferences.getInt("main_panel_" + type + "_" + i, getDefault(type, i));
			MainPanelBean mainPanelBean = new MainPanelBean();
			mainPanelBean.index = i;
			mainPanelBean.type = t;
			mainPanelBeans.add(mainPanelBean);
		}
		return mainPanelBeans;
	}

	/**
	 * Types other than 0 and 1, or slots outside 0 to 8, default to 0.
	 */
	private int getDefault(int type, int i) {
		if (type == MainPanelBean.PANEL_MAIN) {
			switch (i) {
				case 0:
					return MainPanelBean.TYPE_NULL;
				case 1:
					return MainPanelBean.TYPE_LOCK_SCREEN;
				case 2:
					return MainPanelBean.TYPE_NULL;
				case 3:
					return MainPanelBean.TYPE_SETTINGS;
				case 4:
					return MainPanelBean.TYPE_NULL;
				case 5:
					return MainPanelBean.TYPE_HOME;
				case 6:
					return MainPanelBean.TYPE_NULL;
				case 7:
					return MainPanelBean.TYPE_FAVOR;
				case 8:
					return MainPanelBean.TYPE_NULL;
			}
		} else if (type == MainPanelBean.PANEL_SECOND) {
			switch (i) {
				case 0:
					return MainPanelBean.TYPE_NULL;
				case 1:
					return MainPanelBean.TYPE_TIME;
				case 2:
					return MainPanelBean.TYPE_NULL;
				case 3:
					return MainPanelBean.TYPE_MENU;
				case 4:
					return MainPanelBean.TYPE_NULL;
				case 5:
					return MainPanelBean.TYPE_SCREENSHOT;
				case 6:
					return MainPanelBean.TYPE_NULL;
				case 7:
					return MainPanelBean.TYPE_BACK;
				case 8:
					return MainPanelBean.TYPE_MEMORY_CLEAN;
			}
		}
		return MainPanelBean.TYPE_NULL;
	}

	public void saveMainPanelBean(Context context, int panelType, MainPanelBean mainPanelBean) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit();
		editor.putInt("main_panel_" + panelType + "_" + mainPanelBean.index, mainPanelBean.type).commit();
	}
}
