/*
 * Asks the server whether a newer build of this app exists and turns the answer into a
 * notification. getAppUpdateFromBAE sends the channel, package name and installed versionCode, and
 * returns an AppUpdate only when the server reports a higher version_code.
 * showAppUpdateNotification then posts a notification whose tap opens the store listing, the APK
 * URL or a web page, depending on the update's action.
 */
package com.calbevex.assistivetouch.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.calbevex.assistivetouch.bean.AppUpdate;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.utils.SyncHttpClient;
import com.calbevex.simpletools.common.utils.ADUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionLogic {
	/**
	 * Created lazily on first use and never cleared.
	 */
	private static VersionLogic instance;

	private VersionLogic() {
		// Hidden default constructor
	}

	public static VersionLogic getInstance() {
		if (instance == null) {
			instance = new VersionLogic();
		}
		return instance;
	}

	public int notificationDrawableId;

	/**
	 * Retrieves the latest app update info from the remote server.
	 * 
	 * @param context
	 * @return The parsed AppUpdate object if the update exists or null
	 */
	public AppUpdate getAppUpdateFromBAE(Context context) {

		String channel = ADUtils.getUmengChannel(context);
		String packageName = context.getPackageName();
		// Stays 0 if the package lookup fails, so any positive server version_code then counts as
		// newer.
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
		}
		RequestParams params = new RequestParams();
		params.put("channel", channel);
		params.put("package_name", packageName);
		params.put("version_code", String.valueOf(versionCode));
		System.out.println(">>. channel=" + channel);
		System.out.println(">>. packageName=" + packageName);
		SyncHttpClient biliClient = new SyncHttpClient();
		String appUpdateJson = biliClient.get(
				"http://update-service.example/data/queryappupdate", params);
		System.out.println(">>. json=" + appUpdateJson);
		// An empty body or the literal text "null" means no update, and the method returns null.
		if (appUpdateJson != null && !appUpdateJson.trim().equals("")
				&& !appUpdateJson.trim().equals("null")) {
			JSONObject jo = null;
			try {
				jo = new JSONObject(appUpdateJson);
				int status = jo.getInt("status");
				if (status == 200) {
					JSONObject data = jo.getJSONObject("data");
					if (data != null) {
						int versionCodeLatest = data.getInt("version_code");
						// Example: installed 12 with server 13 builds an AppUpdate, while 12 or
						// lower returns null. A missing field throws JSONException, which is
						// logged and also gives null.
						if (versionCodeLatest > versionCode) {
							String newPackageName = data
									.getString("new_package_name");
							String versionName = data.getString("version_name");
							boolean notify;
							// Only a notify value of 1 maps to true; any other number is false.
							if (data.getInt("notify") == 1) {
								notify = true;
							} else {
								notify = false;
							}
							String title;
							String desc;
							// Devices set to Chinese get the cn title and description, and every
							// other language gets the en pair.
							if (Locale.getDefault().getLanguage()
									.equalsIgnoreCase("zh")) {
								title = data.getString("cntitle");
								desc = data.getString("cndesc");
							} else {
								title = data.getString("entitle");
								desc = data.getString("endesc");
							}
							int action = data.getInt("action");
							String apkUrl = data.getString("apk_url");
							String dataAction = data.getString("data");
							AppUpdate appUpdate = new AppUpdate(packageName,
									newPackageName, versionCodeLatest,
									versionName, action, channel, notify,
									title, desc, apkUrl, dataAction);
							Log.i(context.getPackageName(), appUpdate.toString());
							return appUpdate;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Display the APP update notification
	 * 
	 * @param context
	 *            The app context
	 * @param bean
	 *            The app update bean
	 */
	public void showAppUpdateNotification(Context context, AppUpdate bean) {
		try {
			PendingIntent pendingIntent = null;
			// An action matching none of the three cases leaves pendingIntent null before the
			// notification is built.
			switch (bean.action) {
			case AppUpdate.ACTION_TO_GOOGLE_PLAY: {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id="
						+ bean.newPackageName));
				// The launcher icon id doubles as the request code and as the notification id
				// below, so a new update notification replaces the previous one and its intent.
				pendingIntent = PendingIntent.getActivity(context,
						R.drawable.ic_launcher, marketIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
				break;
			case AppUpdate.ACTION_DOWNLOAD_APK_FROM_APK_URL:// navigate to URL
				Intent apkIntent = new Intent();
				apkIntent.setAction("android.intent.action.VIEW");
				// The APK address is opened with a plain VIEW intent, so whichever app handles
				// that URI performs the download.
				Uri apkUri = Uri.parse(bean.apkUrl);
				apkIntent.setData(apkUri);
				pendingIntent = PendingIntent.getActivity(context,
						R.drawable.ic_launcher, apkIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case AppUpdate.ACTION_TO_WEB:
				Intent webIntent = new Intent();
				webIntent.setAction("android.intent.action.VIEW");
				// This case uses the update's data field, not apkUrl, as the address to open.
				Uri webUri = Uri.parse(bean.data);
				webIntent.setData(webUri);
				pendingIntent = PendingIntent.getActivity(context,
						R.drawable.ic_launcher, webIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, bean.title, bean.desc,
					pendingIntent);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(R.drawable.ic_launcher, notification);
		} catch (Exception e) {
			// Any exception while building or posting the notification is logged and swallowed, so
			// the caller sees no error.
			e.printStackTrace();
		}
	}
}
