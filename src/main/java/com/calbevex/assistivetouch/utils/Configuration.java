/*
 * Holds a fixed data-service address and builds the app's folder path on external storage: storage
 * root, then the app's display label, each followed by a slash.
 */
package com.calbevex.assistivetouch.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public class Configuration {
	public static final String URL_DATA_INTERFACE = "http://data-service.example";

	public static String getSDCardStorePath(Context context) {
		StringBuilder path = new StringBuilder();
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		PackageManager packageManager = context.getPackageManager();
		path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		path.append("/");
		// The label comes from the manifest, so renaming the app changes the folder.
		String appName = applicationInfo.loadLabel(packageManager).toString();
		path.append(appName);
		path.append("/");
		return path.toString();
	}
}
