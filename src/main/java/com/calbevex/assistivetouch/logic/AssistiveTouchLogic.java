/*
 * Gathers device controls behind one lazily created singleton: it reads and writes system settings
 * (Wi-Fi, mobile data, GPS, Bluetooth, ringer, rotation, brightness, screen timeout, airplane
 * mode, sync), drives the camera torch, kills background apps and stores the app's own
 * preferences. Most methods take a Context, fetch the matching system service or settings provider
 * on each call, and keep nothing between calls. The one shared state is the camera field:
 * setFlashlightEnable opens and holds it, isFlashlightEnable reads it, and turning the torch off
 * or calling release frees it. Hidden launchers live in a small SQLite table through DBHelper,
 * opened and closed by each call. User preferences go to the private "config" SharedPreferences
 * file.
 */
package com.calbevex.assistivetouch.logic;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.calbevex.assistivetouch.bean.Action;
import com.calbevex.assistivetouch.bean.SettingBean;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.holo.ScreenBrightUpdateActivity;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.common.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AssistiveTouchLogic {

	/**
	 * Set on the first getInstance call and reused by every later one.
	 */
	private static AssistiveTouchLogic instance;

	/**
	 * Non-null only after a torch-on call that managed to open the camera; isFlashlightEnable
	 * reads null as off.
	 */
	private Camera camera;

	/**
	 * Written only by isFlashlightEnable, which stores the mode it last read from the camera.
	 */
	private String flashMode;

	public static AssistiveTouchLogic getInstance() {
		if (instance == null) {
			instance = new AssistiveTouchLogic();
		}
		return instance;
	}

	private AssistiveTouchLogic() {
	}

	/**
	 * Reads every row of the hidden-launcher table into ComponentNames, so an empty table gives an
	 * empty list. Each call opens its own helper and database and closes the cursor and database
	 * before returning.
	 */
	public ArrayList<ComponentName> queryHidedAppLaunchers(Context context) {
		ArrayList<ComponentName> list = new ArrayList<ComponentName>();

		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String table = "t_hide_app_launcher";
		Cursor c = db.query(table, null, null, null, null, null, null);
		int packageNameColIndex = c.getColumnIndex("package_name");
		int componentNameColIndex = c.getColumnIndex("component_name");
		while (c.moveToNext()) {
			String packageName = c.getString(packageNameColIndex);
			String componentName = c.getString(componentNameColIndex);
			ComponentName component = new ComponentName(packageName, componentName);
			list.add(component);
		}
		c.close();
		db.close();

		return list;
	}

	/**
	 * Inserts without looking for an existing row, so saving the same component twice stores two
	 * rows. The logged id is -1 when SQLite reports an insert failure.
	 */
	public void saveHideAppLauncher(Context context, ComponentName componentName) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("package_name", componentName.getPackageName());
		values.put("component_name", componentName.getClassName());
		long id = db.insert("t_hide_app_launcher", "", values);
		LogUtils.i("insert one data id:" + id);
		db.close();
	}

	/**
	 * Removes every row that matches both the package and the class name, so duplicates from
	 * repeated saves go together. The logged count is 0 when nothing matched.
	 */
	public void deleteHidedAppLauncher(Context context, ComponentName componentName) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int affectedNum = db.delete("t_hide_app_launcher", "package_name=? and component_name=?",
				new String[] { componentName.getPackageName(), componentName.getClassName() });
		LogUtils.i("delete data affected:" + affectedNum);
		db.close();
	}

	/**
	 * Kills the background processes of every non-system app but this one, then returns available
	 * memory after minus before, in the unit AndroidUtils.getAvailableMemory reports. For example,
	 * 400 before and 450 after gives 50. The result can be zero or negative if other apps allocate
	 * memory during the pause.
	 */
	public long cleanMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		PackageManager pm = context.getPackageManager();

		long before = AndroidUtils.getAvailableMemory(context);

		List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();

		// Each process name is looked up as a package name. A process whose name matches no
		// installed package throws NameNotFoundException and is skipped.
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
			ApplicationInfo appInfo = null;
			try {
				appInfo = pm.getApplicationInfo(processInfo.processName, 0);
				if (appInfo != null && !ApplicationUtils.isSystemApp(appInfo)) {
					// This app's own package is passed over, so the caller's process is never
					// asked to be killed.
					String packageName = context.getPackageName();
					if (packageName.equals(appInfo.packageName)) {
						continue;
					}
					activityManager.killBackgroundProcesses(processInfo.processName);
				}
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
		}

		// give the killed processes time to release their memory
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		long after = AndroidUtils.getAvailableMemory(context);

		return after - before;
	}

	/**
	 * Returns true at the first connected network of type Wi-Fi. A missing service or a null
	 * network list reads as not connected.
	 */
	public boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
			if (allNetworkInfo != null) {
				for (NetworkInfo info : allNetworkInfo) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void setWifiEnable(Context context, boolean enable) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enable);
	}

	public void setMobileNetworkEnable(Context context, boolean enable) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// setMobileDataEnabled is a hidden API, so it is called via reflection
		final Class<?> connectivityManagerClass = ConnectivityManager.class;
		final Class<?>[] setMobileDataEnabledTypes =
		{ boolean.class };
		try {
			Method setMobileDataEnabledMethod = connectivityManagerClass.getMethod("setMobileDataEnabled",
					setMobileDataEnabledTypes);
			// Any reflection failure, including the method not existing on this platform, is only
			// printed, so the caller gets no signal that nothing changed.
			setMobileDataEnabledMethod.invoke(conMgr, enable);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same scan as isWifiConnected, but it looks for connected TYPE_MOBILE entries.
	 */
	public boolean isMobileNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
			if (allNetworkInfo != null) {
				for (NetworkInfo info : allNetworkInfo) {
					if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true unless both attempts throw. It first writes the GPS provider through
	 * Settings.Secure. If that throws, it tries LocationManager.setTestProviderEnabled, and only a
	 * second exception gives false.
	 */
	public boolean setGpsEnable(Context context, boolean enable) {
		boolean success = true;
		try {
			Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER,
					enable);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

				manager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, enable);
			} catch (Exception e2) {
				e2.printStackTrace();
				success = false;
			}
		}

		return success;
	}

	public boolean isGpsEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * A device with no Bluetooth adapter reports false.
	 */
	public boolean isBlueToothEnable(Context context) {
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (blueToothAdapter != null) {
			return blueToothAdapter.isEnabled();
		}
		return false;
	}

	/**
	 * Returns what enable or disable returns, or false when there is no adapter. A true result
	 * only means the switch has begun, because the adapter changes state asynchronously.
	 */
	public boolean setBlueToothEnable(Context context, boolean enable) {
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean success = false;
		if (blueToothAdapter != null) {
			if (enable) {
				success = blueToothAdapter.enable();
			} else {
				success = blueToothAdapter.disable();
			}
		}
		return success;
	}

	public int getRingerMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode();
	}

	public void setRingerMode(Context context, int mode) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(mode);
	}

	/**
	 * Reads the live flash mode from the held camera. With no camera held it returns false without
	 * opening one.
	 */
	public boolean isFlashlightEnable(Context context) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			flashMode = parameters.getFlashMode();
			if (flashMode != null && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the camera lazily and starts its preview. If opening throws because the camera is busy
	 * or absent, or the preview fails, the field stays null and the call does nothing. Turning the
	 * torch on keeps the Camera held in the field. Turning it off releases it, so every on/off cycle
	 * reopens the camera.
	 */
	public void setFlashlightEnable(Context context, boolean enable) {
		// The camera opens even for an off request, so turning off when nothing is held opens it,
		// sets the flash off and releases it again.
		if (camera == null) {
			try {
				camera = Camera.open();
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				// A camera that opened but would not preview is given back.
				if (camera != null) {
					camera.release();
				}
				camera = null;
			}
		}
		// Still null here means opening or starting the preview failed, and the request is dropped
		// without error.
		if (camera != null) {
			if (enable) {
				// open
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			} else {
				// close
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);

				// The preview stops before release, and clearing the field makes the next call
				// reopen the camera.
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Rotation counts as on only when the stored value is exactly 1. A missing setting is printed
	 * and reads as off.
	 */
	public boolean isAutoOrientationEnable(Context context) {
		try {
			if (android.provider.Settings.System.getInt(context.getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION) == 1) {
				return true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setAutoOrientationEnabled(Context context, boolean enable) {
		android.provider.Settings.System.putInt(context.getContentResolver(),
				android.provider.Settings.System.ACCELEROMETER_ROTATION, enable ? 1 : 0);
	}

	/**
	 * A missing brightness-mode setting leaves the default of false, which is manual.
	 */
	public boolean isAutoBrightnessEnable(Context context) {
		boolean automaticBrightness = false;
		try {
			automaticBrightness = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return automaticBrightness;
	}

	public void setAutoBrightnessEnable(Context context, boolean enable) {
		android.provider.Settings.System.putInt(context.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
				enable ? android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
						: android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * Returns the raw stored brightness, which Android keeps in 0 to 255, or 0 if reading fails
	 * for any reason.
	 */
	public int getScreenBrightness(Context context) {
		int nowBrightnessValue = 0;
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(context.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	/**
	 * Writes the value and notifies observers of that setting's URI, then starts
	 * ScreenBrightUpdateActivity. FLAG_ACTIVITY_NEW_TASK is needed because startActivity from a
	 * non-Activity Context requires it.
	 */
	public void saveScreenBrightness(Context context, int light) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
		android.provider.Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, light);
		resolver.notifyChange(uri, null);

		Intent intent = new Intent(context, ScreenBrightUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 设置待机时间(毫秒)
	public void setScreentimeout(Context context, int timeout) {
		android.provider.Settings.System.putInt(context.getContentResolver(),
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout);
	}

	/**
	 * Returns -1 when the setting is missing, so callers can tell that case from a real timeout.
	 */
	public int getScreentimeout(Context context) {
		int time = -1;
		try {
			time = android.provider.Settings.System.getInt(context.getContentResolver(),
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * A missing setting reads as 0, meaning off.
	 */
	public boolean isAirPlaneModeEnable(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * After writing the setting, it broadcasts ACTION_AIRPLANE_MODE_CHANGED with a boolean "state"
	 * extra equal to the new value, so listeners hear of the change.
	 */
	public void setAirPlaneModeEnable(Context context, boolean enable) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enable ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", enable);
		context.sendBroadcast(intent);
	}

	/**
	 * The key is built from the slot number, so favor 3 is saved under "favor_3". A later save for
	 * the same slot overwrites it.
	 */
	public void saveFavor(Context context, int favor, String packageName) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putString("favor_" + favor, packageName);
		editor.commit();
	}

	/**
	 * Defaults to true, so it reads as enabled until set to false. isAutoOpenEnable below follows
	 * the same rule.
	 */
	public boolean isAssistantTouchEnable(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("assistant_touch_enable", true);
	}

	public void setAssistantTouchEnable(Context context, boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putBoolean("assistant_touch_enable", enable);
		editor.commit();
	}

	public boolean isAutoOpenEnable(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("auto_open_enable", true);
	}

	public void setAutoOpenEnable(Context context, boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putBoolean("auto_open_enable", enable);
		editor.commit();
	}

	/**
	 * Unlike the two flags above, this one defaults to false.
	 */
	public boolean isHideWhenScreenOffEnable(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("hide_when_screen_off", false);
	}

	public void setHideWhenScreenOffEnable(Context context, boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putBoolean("hide_when_screen_off", enable);
		editor.commit();
	}

	/**
	 * Any exception while reading the master sync flag leaves the result at false.
	 */
	public boolean isAutoSyncEnable(Context context) {
		boolean result = false;
		try {
			result = ContentResolver.getMasterSyncAutomatically();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Errors are swallowed, so a change that fails is silent.
	 */
	public void setAutoSyncEnable(Context context, boolean enable) {
		try {
			ContentResolver.setMasterSyncAutomatically(enable);
		} catch (Exception e) {
		}
	}

	/**
	 * Always returns eight entries, for slots 1 to 8. A slot with nothing saved takes its own
	 * index as its type, so slot 5 reads as type 5 until saveSettingBean stores another.
	 */
	public ArrayList<SettingBean> getSettingBeans(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		ArrayList<SettingBean> settingBeans = new ArrayList<SettingBean>();
		for (int i = 1; i <= 8; i++) {
			int type = sharedPreferences.getInt("setting_" + i, i);
			SettingBean settingBean = new SettingBean();
			settingBean.index = i;
			settingBean.type = type;
			settingBeans.add(settingBean);
		}
		return settingBeans;
	}

	/**
	 * Only indexes 1 to 8 are read back by getSettingBeans. A save for any other index is stored
	 * but never returned there.
	 */
	public void saveSettingBean(Context context, int index, int type) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putInt("setting_" + index, type).commit();
	}

	/**
	 * Defaults to 200 when nothing is saved.
	 */
	public int getAlpha(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("alpha", 200);
	}

	public void setAlpha(Context context, int alpha) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putInt("alpha", alpha);
		editor.commit();
	}

	/**
	 * Without a saved size, it uses half of the size_float_button dimension in pixels, truncated
	 * to an int. For example, a 60.5 px dimension gives 30.
	 */
	public int getSize(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("size", (int) (context.getResources().getDimension(R.dimen.size_float_button) / 2));
	}

	public void setSize(Context context, int size) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putInt("size", size);
		editor.commit();
	}

	/**
	 * Defaults to 300 when the "anim_duation" key is unset.
	 */
	public int getAnimDuration(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("anim_duation", 300);
	}

	/**
	 * Values stored under "lock_screen_type" by setLockScreenType.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_ROOT = 2;

	public void setLockScreenType(Context context, int type) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("lock_screen_type", type).commit();
	}

	/**
	 * Falls back to TYPE_NORMAL when nothing is saved.
	 */
	public int getLockScreenType(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("lock_screen_type", TYPE_NORMAL);
	}

	public void setScreenshotMode(Context context, int mode) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("screenshot_mode", mode).commit();
	}

	public int getScreenshotMode(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("screenshot_mode",
				MODE_SCREENSHOT_DEFAULT);
	}

	public void setScreenshotDelay(Context context, int delay) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("screenshot_delay", delay).commit();
	}

	/**
	 * Defaults to 3 * 1000, which is 3000, when nothing is saved.
	 */
	public int getScreenshotDelay(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("screenshot_delay",
				3 * 1000);
	}
	
	public void setScreenshotSaveDir(Context context,String dir){
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("screenshot_dir", dir).commit();
	}
	
	/**
	 * Without a saved directory, it returns the absolute path of the public DCIM directory,
	 * computed anew on each call.
	 */
	public String getScreenshotSaveDir(Context context){
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("screenshot_dir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
	}

	/**
	 * Unlike the other preferences here, this flag is read and written through AndroidUtils
	 * helpers, so the file it lives in is decided there.
	 */
	public boolean isInvertColor(Context context) {
		return AndroidUtils.getSharedPreferencesBooleanValue(context, "screen_invert_color", false);
	}

	public void setInvertColor(Context context, boolean invertColor) {
		AndroidUtils.setSharedPreferencesBooleanValue(context, "screen_invert_color", invertColor);
	}

	/**
	 * Stores one action per gesture type under "click_action_" plus the type, so each gesture
	 * keeps its own mapping.
	 */
	public void setClickAction(Context context, Action action) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("click_action_" + action.type, action.action).commit();
	}

	/**
	 * Tap, double tap and long tap each have a built-in default action. Any other type falls back
	 * to 0 when nothing is saved for it.
	 */
	public Action getClickAction(Context context, int actionType) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		int defaultAction = 0;
		switch (actionType) {
		case Action.TYPE_TAP:
			defaultAction = Action.ACTION_OPEN_TOUCH;
			break;
		case Action.TYPE_DOUBLE_TAP:
			defaultAction = Action.ACTION_RECENT_TASK;
			break;
		case Action.TYPE_LONG_TAP:
			defaultAction = Action.ACTION_HIDE_TO_NOTIFICATION_BAR;
			break;
		default:
			break;
		}
		Action action = new Action();
		action.type = actionType;
		action.action = sharedPreferences.getInt("click_action_" + actionType, defaultAction);
		return action;
	}

	/**
	 * Values for "screenshot_mode". getScreenshotMode falls back to MODE_SCREENSHOT_DEFAULT.
	 */
	public static final int MODE_SCREENSHOT_DEFAULT = 0;
	public static final int MODE_SCREENSHOT_POWER_HOME = 1;
	public static final int MODE_SCREENSHOT_POWER_VOLUME = 2;

	/**
	 * Opens version 1 of "easytouch.db". SQLiteOpenHelper calls onCreate only when the file does
	 * not yet exist, and IF NOT EXISTS keeps the create harmless if the table is already there.
	 */
	public static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, "easytouch.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS t_hide_app_launcher (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "package_name TEXT, component_name TEXT)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * Frees a camera still held from a torch-on call. lock reclaims it for this process before
	 * stopPreview and release, and the cleared field lets setFlashlightEnable open it again later.
	 */
	public void release() {
		if (camera != null) {
			camera.lock();
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
