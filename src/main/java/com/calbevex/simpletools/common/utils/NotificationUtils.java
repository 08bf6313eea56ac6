/*
 * Builds notifications with an icon, title, message and tap intent, and posts or cancels them
 * through NotificationManager by id. notifiy and buildNotification build them the same way, with
 * flags and an optional sound; showNotification posts one with neither.
 */
package com.calbevex.simpletools.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationUtils {

	/**
	 * 发送通知
	 * 
	 * @param notificationTitle
	 *            通知显示的内容
	 * @param notificationMsg
	 *            在通知栏中显示的内容
	 * @param flags
	 *            类型
	 */
	public static void notifiy(Context context, int notificationId, int notificationIconId, String notificationTitle,
			String notificationMsg, PendingIntent contentIntent, int flags, Uri soundUri) {
		Notification notification = new Notification(notificationIconId, notificationTitle,
				System.currentTimeMillis());

		if (soundUri != null)
			notification.sound = soundUri;

		// Replaces the whole flags field rather than adding to it, so the caller must pass every
		// flag wanted, for example FLAG_AUTO_CANCEL combined with others by bitwise OR.
		notification.flags = flags;
		notification.setLatestEventInfo(context, notificationTitle, notificationMsg, contentIntent);
		notification.contentIntent = contentIntent;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		nm.notify(notificationId, notification);
	}

	public static Notification buildNotification(Context context, int notificationIconId,
			String notificationTitle, String notificationMsg, PendingIntent contentIntent,
			int flags, Uri soundUri) {
		Notification notification = new Notification(notificationIconId, notificationTitle,
				System.currentTimeMillis());
		if (soundUri != null)
			notification.sound = soundUri;
		notification.flags = flags;
		notification.setLatestEventInfo(context, notificationTitle, notificationMsg, contentIntent);
		notification.contentIntent = contentIntent;
		// Returned without posting; the caller decides how to show it.
		return notification;
	}

	public static void showNotification(Context context, int notificationId, int iconId,
			String notificationTitle, String notificationMsg, PendingIntent contentIntent) {
		Notification notification = new Notification(iconId, notificationTitle,
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, notificationTitle, notificationMsg, contentIntent);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
	}

	public static void cancel(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only the notification this app posted under this id.
		nm.cancel(notificationId);
	}
}
