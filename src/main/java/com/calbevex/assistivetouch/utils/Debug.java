/*
 * Reads a boolean DEBUG entry from the app's manifest meta-data; no meta-data bundle, a missing
 * key or a failed package lookup all yield false.
 */
package com.calbevex.assistivetouch.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Debug {
	public static boolean isDebug(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getApplicationInfo().packageName,
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if(bundle!=null){
				return bundle.getBoolean("DEBUG");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
