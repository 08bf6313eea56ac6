/*
 * Resolves drawables, colors, toasts and notifications from the currently selected theme package,
 * and falls back to the app's own resources when a lookup fails. One shared instance reads the
 * chosen package name from the "config" preferences and, in initResource, caches a package context
 * and its resources; setThemePackageName saves a new choice and rebuilds that cache. Other methods
 * fetch theme descriptions from a remote JSON endpoint, cache that list in a private serialized
 * file and track paid and loaded themes in preferences. They also compare an installed theme's
 * version with the server and post a notification whose tap starts DownloadService.
 */
package com.calbevex.assistivetouch.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.utils.SyncHttpClient;
import com.calbevex.simpletools.common.DownloadService;
import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLogic {

	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance
	 * builds a fresh instance from the saved preference.
	 */
	private static ThemeLogic instance;
	/**
	 * These three fields are assigned together in every branch of initResource. They describe
	 * either the selected theme package or, when none is selected or it cannot be opened, the app
	 * itself.
	 */
	private Context themeContext;
	private Resources resources;
	private String themePackageName;
	public static final int THEME_VERSION = 5;

	/**
	 * The context given on the first call builds the instance, and later calls ignore theirs.
	 * Lookups keep using the theme loaded at creation until setThemePackageName or initResource
	 * runs again.
	 */
	public static ThemeLogic getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeLogic(context);
		}
		return instance;
	}

	private ThemeLogic(Context context) {
		initResource(context);
	}

	/**
	 * Opens the selected theme package with CONTEXT_IGNORE_SECURITY so its resources can be read
	 * and inflated from this process. An empty name, or a name equal to the app's own package,
	 * uses the app context directly.
	 */
	public void initResource(Context context) {
		String packageName = getThemePackageName(context);
		if (!StringUtils.isNull(packageName)
				&& !packageName.equals(context.getPackageName())) {
			try {
				themeContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				resources = themeContext.getResources();
				themePackageName = packageName;
				// Once the theme package opens, it is installed, so any APK for it left in the
				// external download folder is deleted.
				String filepath = getThemeApkDownloadPath() + themePackageName + ".apk";
				File file = new File(filepath);
				if (file.exists())
					file.delete();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				themeContext = context;
				resources = context.getResources();
				themePackageName = context.getPackageName();
			}
		} else {
			themeContext = context;
			resources = context.getResources();
			themePackageName = context.getPackageName();
		}
	}

	public void release() {
		if (themeContext != null) {
			themeContext = null;
		}
		if (resources != null) {
			resources = null;
		}
		instance = null;
	}

	/*
	 * Update
	 */
	public int getThemeVersionCode(Context context) {
		// Uses the cached themePackageName rather than re-reading preferences, and returns 0 if
		// that package is not installed.
		PackageManager manager = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo info = manager.getPackageInfo(themePackageName, 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Check if there's an available theme update, asking the server for the
	 * theme in use.
	 * 
	 * @param context
	 *            the app context
	 */
	public void checkThemeUpdate(final Context context) {
		// The check runs on a new thread because it waits on a network request, and the
		// notification is posted from that thread.
		new Thread() {
			public void run() {
				ThemeBean bean = isThemeUpdateAvailable(context);
				if (bean != null) {
					showThemeUpgradeNotification(context, bean);
				}
			}
		}.start();
	}

	/**
	 * Check if there's a new theme version
	 * 
	 * @param context
	 *            the app context
	 * @return a theme bean object of available theme update, otherwise null.
	 */
	public ThemeBean isThemeUpdateAvailable(Context context) {
		// Reads the saved preference instead of the cached themePackageName, so the check follows
		// the latest selection.
		String packageName = getThemePackageName(context);
		try {
			// The built-in theme (the app's own package) is never checked. For any other package,
			// getPackageInfo throws if it is not installed, and the method returns null.
			if (!context.getPackageName().equals(packageName)) {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						packageName, 0);
				ThemeBean bean = loadThemesBeanFromBAE(context, packageName);
				// Example: installed versionCode 3 with server version_code 4 returns the bean,
				// while 4 or lower returns null. A failed or non-200 request also returns null.
				if (bean != null && bean.versionCode > info.versionCode) {
					return bean;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Show the theme upgrade notification, with apk_url from the theme bean
	 * object.
	 * 
	 * @param context
	 *            The app context
	 * @param bean
	 *            the theme bean object
	 */
	public void showThemeUpgradeNotification(Context context, ThemeBean bean) {
		// The target is the theme's package name plus ".apk" in the download folder, the same path
		// initResource deletes once the theme is installed.
		String filepath = getThemeApkDownloadPath() + bean.packageName + ".apk";
		File file = new File(filepath);

		String url = bean.apkUrl;
		DownloadTask task = new DownloadTask(bean.getName(), url,
				getThemeApkDownloadPath(), file.getName(), true, 1);
		Intent actIntent = new Intent(context, DownloadService.class);
		// The task travels to DownloadService in the "download_task" extra, and the service starts
		// only when the user taps the notification.
		actIntent.putExtra("download_task", task);

		// A fixed request code with FLAG_UPDATE_CURRENT makes a later notification replace the
		// earlier task extra instead of adding a second pending intent.
		PendingIntent pendingIntent = PendingIntent.getService(context,
				54934, actIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = NotificationUtils.buildNotification(
				context, R.drawable.ic_notification,
				context.getString(R.string.theme_update_available),
				context.getString(R.string.click_to_update), pendingIntent,
				Notification.FLAG_AUTO_CANCEL, null);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed notification id, so repeated update checks replace one notification rather than
		// stacking several.
		notificationManager.notify(10000, notification);
	}

	/*
	 * Theme status
	 */
	public void savePaidTheme(Context context, ThemeBean bean) {
		// Paid themes are stored as one comma-separated string under "paid_themes". Each save
		// appends "," and the name, so an empty value becomes ",com.x" after the first save.
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String packageNames = sp.getString("paid_themes", "");
		// Returns early for an already stored package, so each name appears once.
		if (isPaidTheme(context, bean))
			return;
		sp.edit()
				.putString("paid_themes",
						new StringBuilder(packageNames).append(",")
								.append(bean.packageName).toString()).commit();
	}

	public boolean isPaidTheme(Context context, ThemeBean bean) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String packageNames = sp.getString("paid_themes", "");
		boolean matched = false;
		// Example: stored ",a,b" splits into "", "a" and "b", so a bean with packageName "b"
		// matches. Matching is exact, so a stored name that merely starts with the package name
		// does not count.
		String[] packages = packageNames.split("\\,");
		for (String pn : packages) {
			if (bean.packageName.equals(pn)) {
				matched = true;
				break;
			}
		}
		return matched;
	}

	/*
	 * Theme bean data
	 */

	public ThemeBean loadThemesBeanFromBAE(Context context, String packageName) {
		// load from network
		SyncHttpClient biliClient = new SyncHttpClient();
		// Queries the server for one theme by channel and package name. checkThemeUpdate calls
		// this from a worker thread.
		RequestParams params = new RequestParams();
		// Parse params
		String channel = getThemeChannel(context);
		params.put("channel", channel);
		params.put("package_name", packageName);
		// Get json result
		String appUpdateJson = biliClient.get(
				"http://update-service.example/data/querytheme", params);
		// An empty body or the literal text "null" counts as no answer and returns null.
		if (appUpdateJson != null && !appUpdateJson.trim().equals("")
				&& !appUpdateJson.trim().equals("null")) {
			JSONObject jo = null;
			try {
				jo = new JSONObject(appUpdateJson);
				// Only status 200 produces a bean. A missing or mistyped field throws
				// JSONException, which is logged and gives null.
				if (jo.getInt("status") == 200) {
					JSONObject data = jo.getJSONObject("data");
					int id = data.getInt("id");
					String cname = data.getString("cname");
					String ename = data.getString("ename");
					int versionCode = data.getInt("version_code");
					int sortIndex = data.getInt("weight");
					int star = data.getInt("star");
					int coin = data.getInt("coin");
					int cheapPrice = data.getInt("discount");
					int flag = data.getInt("flag");
					String apkUrl = data.getString("apk_url");
					String iconUrl = data.getString("icon_url");
					String coverUrl = data.getString("cover_url");
					// The package name comes from the argument, not the response, and the last
					// constructor argument is fixed at 0.
					ThemeBean tb = new ThemeBean(id, packageName, versionCode,
							cname, ename, iconUrl, apkUrl, coverUrl, sortIndex,
							star, coin, cheapPrice, flag, 0);
					return tb;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public ArrayList<ThemeBean> loadThemesBeansFromBAE(Context context) {
		// Stays null when the request fails, the body is empty or the status is not 200. With
		// status 200 and an empty array, the method returns an empty list. If an entry is
		// malformed, parsing stops there and the entries already added are returned.
		ArrayList<ThemeBean> beans = null;
		// load from network
		SyncHttpClient biliClient = new SyncHttpClient();
		RequestParams params = new RequestParams();
		// Parse params
		String channel = getThemeChannel(context);
		params.put("channel", channel);
		// Get json result
		String appUpdateJson = biliClient.get(
				"http://update-service.example/data/querythemes", params);
		if (appUpdateJson != null && !appUpdateJson.trim().equals("")
				&& !appUpdateJson.trim().equals("null")) {
			JSONObject jo = null;
			JSONObject data = null;
			try {
				jo = new JSONObject(appUpdateJson);
				if (jo.getInt("status") == 200) {
					int id, versionCode;
					beans = new ArrayList<ThemeBean>();
					JSONArray dataArr = jo.getJSONArray("data");
					if (dataArr != null) {
						for (int i = 0; i < dataArr.length(); i++) {

							data = (JSONObject) dataArr.getJSONObject(i);
							if (data != null) {
								id = data.getInt("id");
								String packageName = data
										.getString("package_name");
								String cname = data.getString("cname");
								String ename = data.getString("ename");
								versionCode = data.getInt("version_code");
								int sortIndex = data.getInt("weight");
								int star = data.getInt("star");
								int coin = data.getInt("coin");
								int cheapPrice = data.getInt("discount");
								int flag = data.getInt("flag");
								String apkUrl = data.getString("apk_url");
								String iconUrl = data.getString("icon_url");
								String coverUrl = data.getString("cover_url");
								ThemeBean tb = new ThemeBean(id, packageName,
										versionCode, cname, ename, iconUrl,
										apkUrl, coverUrl, sortIndex, star, coin,
										cheapPrice, flag, 0);
								beans.add(tb);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return beans;
	}

	public void saveThemebeansObject(Context context, ArrayList<ThemeBean> beans) {
		try {
			// The list is written with Java serialization to themebeans-bae.obj in the app-private
			// "themebeans" directory, replacing any earlier file. loadThemeBeansFromCache reads
			// the same path, so ThemeBean must stay serializable.
			String path = new StringBuilder(context.getDir("themebeans",
					Context.MODE_PRIVATE).getAbsolutePath())
					.append("/themebeans-bae.obj").toString();
			FileOutputStream fs;

			fs = new FileOutputStream(path);

			try {
				ObjectOutputStream os = new ObjectOutputStream(fs);
				os.writeObject(beans);
				os.flush();
				os.close();
			} finally {
				// The file stream is closed in finally even if writing throws. Errors are only
				// logged, so callers get no signal of failure.
				fs.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ThemeBean> loadThemeBeansFromCache(Context context) {
		// Stays null when no cache file exists yet or the file cannot be read or deserialized,
		// since every such exception is only logged.
		ArrayList<ThemeBean> beans = null;
		String path = new StringBuilder(context.getDir("themebeans",
				Context.MODE_PRIVATE).getAbsolutePath())
				.append("/themebeans-bae.obj").toString();
		FileInputStream fi;
		try {

			fi = new FileInputStream(path);

			try {
				ObjectInputStream si = new ObjectInputStream(fi);

				beans = (ArrayList<ThemeBean>) si.readObject();
				si.close();
			} finally {
				fi.close();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return beans;
	}

	/*
	 * More Functions
	 */
	public ArrayList<PackageInfo> getInstalledThemes(Context context) {
		// The app itself is listed first, as the built-in theme, followed by installed packages
		// that match the theme prefix.
		ArrayList<PackageInfo> infos = new ArrayList<PackageInfo>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			infos.add(info);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		for (PackageInfo pi : ApplicationUtils.getInstalledPackages(context)) {
			// This is a substring match, so any package whose name contains this text anywhere
			// counts as a theme.
			if (pi.packageName.contains("com.calbevex.assistivetouch.theme")) {
				infos.add(pi);
			}
		}
		return infos;
	}

	public void saveLoadedThemePackageNames(Context context,
			ArrayList<ThemeBean> beans) {
		// Each name is followed by "-": packages a and b store "a-b-", and an empty list stores
		// "". getLoadedThemeObjectPackageNames returns this raw string.
		StringBuilder sb = new StringBuilder();
		for (ThemeBean bean : beans) {
			sb.append(bean.packageName).append("-");
		}
		LogUtils.i("loaded_themes:" + sb.toString());
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		sp.edit()
				.putString("loaded_theme_package_names", sb.toString())
				.commit();
	}
	
	public String getLoadedThemeObjectPackageNames(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		return sp.getString("loaded_theme_package_names", "");
	}

	/*
	 * Theme status
	 */
	public String getThemePackageName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Defaults to the app's own package name when no theme has been chosen, which initResource
		// treats as the built-in theme.
		return sp.getString("theme_package_name", context.getPackageName());
	}

	public void setThemePackageName(Context context, String packageName) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit().putString(
				"theme_package_name", packageName);
		// commit writes synchronously before initResource re-reads the preference, so the new
		// theme's resources are loaded at once.
		editor.commit();
		initResource(context);
	}

	/*
	 * Theme graph getter
	 */

	public static String getThemeApkDownloadPath() {
		// A folder on shared external storage for downloaded theme APKs. It ends in a slash, so
		// callers append the file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/easytouch_theme/";
	}

	public void showToastWithTheme(Context context, String resStrTxt,
			int duration) {
		try {
			// Inflates the theme's "toast_text_base" layout with the theme context, and that
			// layout must hold a TextView with id android.R.id.text1. If the theme lacks it, or
			// any step throws, a plain system toast with the same text and duration is shown.
			LayoutInflater inflate = LayoutInflater.from(themeContext);
			int toast_layout_id = resources.getIdentifier("toast_text_base",
					"layout", themePackageName);
			View v = inflate.inflate(toast_layout_id, null);
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			tv.setText(resStrTxt);
			Toast aToast = new Toast(context);
			aToast.setGravity(Gravity.CENTER, 0, 40);
			aToast.setDuration(duration);
			aToast.setView(v);
			aToast.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, resStrTxt, duration).show();
		}
	}

	/**
	 * Reads THEME_CHANNEL from this app's manifest meta-data. A missing bundle, a value
	 * StringUtils.isNull rejects, or a failed lookup all give "gp".
	 */
	private String getThemeChannel(Context context) {
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(context.getApplicationInfo().packageName,
							PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null) {
				String channel = bundle.getString("THEME_CHANNEL");
				if (!StringUtils.isNull(channel))
					return channel;
				else
					return "gp";
			} else {
				return "gp";
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "gp";
	}

	public void showThemeNotification(int resId, String resIconName,
			String title, String message, PendingIntent mPendingIntent,
			int flag, Uri sound) {

		// The icon is looked up by name in the theme package, and the notification is posted
		// through the theme context, with no fallback to the app's resources. resId serves only as
		// the notification id, so a later call with the same id replaces it.
		Notification notification = new Notification(resources.getIdentifier(
				resIconName, "drawable", themePackageName), title,
				System.currentTimeMillis());

		if (sound != null)
			notification.sound = sound;
		notification.flags = flag;
		notification
				.setLatestEventInfo(themeContext, title, message, mPendingIntent);
		notification.contentIntent = mPendingIntent;
		NotificationManager notificationManager = (NotificationManager) themeContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(resId, notification);
	}

	/*
	 * Shortcut methods
	 */

	public Drawable getThemeDrawable(Context context, String name) {
		// getIdentifier returns 0 when the theme has no drawable by that name, and getDrawable(0)
		// then throws. The catch retries the same name in the app's own resources, and if that
		// fails too, the exception reaches the caller.
		Drawable d;
		try {
			d = resources.getDrawable(resources.getIdentifier(name,
					"drawable", themePackageName));
		} catch (Exception e) {
			Resources res = context.getResources();
			d = res.getDrawable(res.getIdentifier(name, "drawable", context
					.getPackageName()));
		}
		return d;
	}

	public ColorStateList getColorStateList(Context context, String name) {
		// Uses the same two-step lookup as getThemeDrawable: theme package first, then the app's
		// own color resources.
		ColorStateList l;
		try {
			l = resources.getColorStateList(resources.getIdentifier(name,
					"color", themePackageName));
		} catch (Exception e) {
			Resources res = context.getResources();
			l = res.getColorStateList(res.getIdentifier(name, "color", context
					.getPackageName()));
		}
		return l;
	}

	public int getColor(Context context, String name) {
		// Returns a color int through the same theme-then-app fallback. A name missing from both
		// throws from the second lookup.
		int color;
		try {
			color = resources.getColor(resources.getIdentifier(name, "color",
					themePackageName));
		} catch (Exception e) {
			Resources res = context.getResources();
			color = res.getColor(res.getIdentifier(name, "color", context
					.getPackageName()));
		}
		return color;
	}

	public static void setTextColor(Context context, TextView view,
			String color_id) {
		// These static helpers go through the shared instance, so they reflect whichever theme
		// that instance currently holds.
		view.setTextColor(ThemeLogic.getInstance(context).getColor(context,
				color_id));
	}

	public static void setBackgroundDrawable(Context context, View view,
			String drawable_id) {
		view.setBackgroundDrawable(ThemeLogic.getInstance(context).getThemeDrawable(context,
				drawable_id));
	}

	public static void setImageDrawable(Context context, ImageView view,
			String drawable_id) {
		view.setImageDrawable(ThemeLogic.getInstance(context).getThemeDrawable(context,
				drawable_id));
	}
}
