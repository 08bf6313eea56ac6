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
	/**
	 * Same value as Context.MODE_MULTI_PROCESS, so reads see values written by other processes.
	 */
	private static int MODE_MULTI_PROCESS = 0x0004;

	public static MainPanelLogic getInstance() {
		if (instance == null) {
			instance = new MainPanelLogic();
		}
		return instance;
	}

	public ArrayList<MainPanelBean> getMainPanelBeans(Context context, int type) {
		ArrayList<MainPanelBean> mainPanelBeans = new ArrayList<MainPanelBean>();
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", MODE_MULTI_PROCESS);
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
		if (type == 0) {
			switch (i) {
				case 0:
					return 0;
				case 1:
					return 4;
				case 2:
					return 0;
				case 3:
					return 3;
				case 4:
					return 0;
				case 5:
					return 1;
				case 6:
					return 0;
				case 7:
					return 2;
				case 8:
					return 0;
			}
		} else if (type == 1) {
			switch (i) {
				case 0:
					return 0;
				case 1:
					return 10;
				case 2:
					return 0;
				case 3:
					return 8;
				case 4:
					return 0;
				case 5:
					return 11;
				case 6:
					return 0;
				case 7:
					return 7;
				case 8:
					return 6;
			}
		}
		return 0;
	}

	public void saveMainPanelBean(Context context, int panelType, MainPanelBean mainPanelBean) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", MODE_MULTI_PROCESS).edit();
		editor.putInt("main_panel_" + panelType + "_" + mainPanelBean.index, mainPanelBean.type).commit();
	}
}
