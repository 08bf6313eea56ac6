/*
 * Reads distribution channel names from the app's manifest meta-data and keeps an on/off flag for
 * ads in the shared config preferences.
 */
package com.calbevex.simpletools.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ADUtils {
	public static String getChannel(Context context) {
		// Stays gm when the app has no meta-data bundle or the package lookup fails. It becomes
		// other when the bundle exists but CHANNEL is missing or StringUtils.isNull judges it
		// empty. A value that is not a string also reads as null from Bundle.getString.
		String channel = "gm";
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(
							context.getApplicationInfo().packageName,
							PackageManager.GET_META_DATA);

			Bundle bundle = info.metaData;
			if (bundle != null) {
				channel = bundle.getString("CHANNEL");
				if (StringUtils.isNull(channel)) {
					channel = "other";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return channel;
	}

	/**
	 * Follows the same rules as getChannel, but reads the UMENG_CHANNEL key.
	 */
	public static String getUmengChannel(Context context) {
		String channel = "gm";
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(
							context.getApplicationInfo().packageName,
							PackageManager.GET_META_DATA);

			Bundle bundle = info.metaData;
			if (bundle != null) {
				channel = bundle.getString("UMENG_CHANNEL");
				if (StringUtils.isNull(channel)) {
					channel = "other";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return channel;
	}

	public static void setADEnable(Context context, boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("ad_enable", enable);
		editor.commit();
	}

	public static boolean isADEnable(Context context) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		// Ads count as enabled until setADEnable has stored a value.
		return config.getBoolean("ad_enable", true);
	}
}
