/*
 * Wraps PackageManager lookups and a delete intent. The launcher query is copied into a new list,
 * installed packages come back as the manager returns them, and a flag test tells system apps
 * apart.
 */
package com.calbevex.simpletools.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ApplicationUtils {

	/**
	 * The system uninstall screen for the package.
	 */
	public static Intent getDeletePackageIntent(String packageName) {
		// The name is appended to the package: scheme as it is, with nothing escaped.
		return new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
	}

	/**
	 * Every MAIN/LAUNCHER activity, in a new list that callers may sort.
	 */
	public static List<ResolveInfo> getLaunchableApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return new ArrayList<ResolveInfo>(context.getPackageManager().queryIntentActivities(intent, 0));
	}

	public static List<PackageInfo> getInstalledPackages(Context context) {
		// Flags 0 asks for no extra details, such as activities or permissions, in each
		// PackageInfo.
		return context.getPackageManager().getInstalledPackages(0);
	}

	public static boolean isSystemApp(ApplicationInfo applicationInfo) {
		// Masks FLAG_SYSTEM out of flags, so other bits set on the app do not affect the answer.
		return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
}
