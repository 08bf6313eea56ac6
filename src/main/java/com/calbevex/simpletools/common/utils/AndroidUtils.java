/*
 * Static helpers for device state, storage paths, a launcher shortcut broadcast, and small
 * counters and flags kept in the shared config preferences. The preference helpers write through
 * commit, so each write is done before the method returns. Several helpers share keys in that one
 * file: isTimeInterval pairs with updateTimeInterval under the caller's key, and isFirst with the
 * key launch reads and clears the same flag as isFirstLaunch.
 */
package com.calbevex.simpletools.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class AndroidUtils {
	public static boolean isTimeInterval(Context context, String key, long interval) {
		return isTimeInterval(context, key, interval, 0);
	}
	
	/**
	 * True once more than interval milliseconds have passed since the time stored under key. For
	 * example, stored 1000, interval 500 and now 1600 give 1500 < 1600, so the result is true. A
	 * key that was never updated uses defaultValue, and with the default 0 any interval shorter
	 * than the current epoch time returns true.
	 */
	public static boolean isTimeInterval(Context context, String key, long interval, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(
				Constant.SHARED_PREFERENCES_CONFIG, Context.MODE_PRIVATE);
		long time = sp.getLong(key, defaultValue);
		time += interval;
		return time < System.currentTimeMillis();
	}
	
	public static void updateTimeInterval(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				Constant.SHARED_PREFERENCES_CONFIG, Context.MODE_PRIVATE);
		// Stores the current time as the new starting point for isTimeInterval on the same key.
		sp.edit().putLong(key, System.currentTimeMillis()).commit();
	}
	
	/**
	 * 创建快捷方式
	 * 
	 * @param operationIntent
	 *            点击后触发的事件
	 * @param name
	 *            名字
	 * @param icon
	 *            图标id
	 * @param needDuplicate
	 *            是否需要重复创建
	 */
	public static void addShortcut(Context context, Intent operationIntent, String name, int icon,
			boolean needDuplicate) {
		// Sent as a broadcast, so the shortcut appears only if the installed launcher handles this
		// action; the method cannot tell whether it did.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", needDuplicate); // 是否允许重复创建
		// 快捷方式的操作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, operationIntent);
		// 快捷方式的图标
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		context.sendBroadcast(shortcut);
	}

	public static boolean isSDCardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 检查网络是否开启
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// When the active network is missing or not connected, the mobile network is checked as a
		// fallback.
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isAvailable = false;
		if (info != null) {
			isAvailable = info.isConnected();
		}
		if (!isAvailable && mobileInfo != null) {
			isAvailable = mobileInfo.isConnected();
		}
		return isAvailable;
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Bytes of memory available to the system, as reported by ActivityManager.
		return mi.availMem;
	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The block size is widened to long before multiplying, so large volumes do not overflow:
		// 4096 bytes times 1,000,000 blocks gives 4,096,000,000, which is beyond the int range.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static String getExternalDataStorageDirectory(Context context) {
		// Builds a path string that ends in a slash: the external storage root, then /data/, then
		// the package name. Nothing is created on disk.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/";
	}
	
	public static String getExternalDataStorageDirectory(String packageName) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + packageName + "/";
	}

	public static boolean isFirstLaunch(Context context) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		// A one-shot flag: the first call returns true and stores false, so every later call
		// returns false until the app data is cleared.
		boolean isFirstLaunch = config.getBoolean("first_launch", true);
		if (isFirstLaunch) {
			config.edit().putBoolean("first_launch", false).commit();
		}
		return isFirstLaunch;
	}

	/**
	 * return true and set to false if this key is first true
	 */
	public static boolean isFirst(String key, Context context) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		// The prefix keeps caller keys apart from plain keys, but isFirst with the key launch
		// shares the first_launch flag with isFirstLaunch.
		String firstKey = "first_" + key;
		boolean isFirst = config.getBoolean(firstKey, true);
		if (isFirst) {
			config.edit().putBoolean(firstKey, false).commit();
		}
		return isFirst;
	}

	public static boolean getSharedPreferencesBooleanValue(Context context, String key,
			boolean defaultValue) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		boolean value = config.getBoolean(key, defaultValue);
		return value;
	}

	public static void setSharedPreferencesBooleanValue(Context context, String key, boolean value) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		config.edit().putBoolean(key, value).commit();
	}

	public static int getLaunchedCount(Context context) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		// The key is spelled lauched_count here and in increaseLaunchedCount; both spellings must
		// match for the count to be read back.
		return config.getInt("lauched_count", 0);
	}

	public static void increaseLaunchedCount(Context context) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		int count = config.getInt("lauched_count", 0);
		config.edit().putInt("lauched_count", ++count).commit();
	}

	public static boolean isRated(Context context) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		return config.getBoolean("rated", false);
	}

	public static void setRated(Context context, boolean rated) {
		SharedPreferences config = context.getSharedPreferences(Constant.SHARED_PREFERENCES_CONFIG,
				Context.MODE_PRIVATE);
		config.edit().putBoolean("rated", rated).commit();
	}
}
