/*
 * Handles the success and failure broadcasts that DownloadService sends for the DownloadTask in
 * the "download_task" extra. On success it either installs the file or forwards the task to the
 * task's callback action, depending on the done-action code. It then cancels the notification
 * keyed by the task's hash code. On failure it forwards the task when asked to and, if
 * notifications are enabled, posts a failure notice under that same id.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.common.utils.PackageUtils;

// 处理后台下载完成或失败后发出的广播
public class DownloadBroadcastReceiver extends BroadcastReceiver {

	/**
	 * DownloadService targets this class explicitly and sets the success or failure action so
	 * onReceive can tell the outcomes apart.
	 */
	public static final String ACTION_DOWNLOAD_PROGRESS = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_PROGRESS";
	public static final String ACTION_DOWNLOAD_FAILURE = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_FAILURE";
	public static final String ACTION_DOWNLOAD_SUCCESS = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_SUCCESS";
	public static final String ACTION_DOWNLOAD_BEGIN = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_BEGAIN";

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadTask task = (DownloadTask) intent
				.getSerializableExtra("download_task");
		String action = intent.getAction();
		LogUtils.i("Action:" + action);
		if (action.equals(ACTION_DOWNLOAD_SUCCESS)) {
			// 下载成功了,根据任务的完成后的行为是执行什么操作
			switch (task.getDoneAction()) {
			// 安装应用
			case 1:

				// Path and name are joined with no separator, giving the same path the service
				// renames its temporary file to.
				PackageUtils.installApk(context, task.getFilePath() + task.getFileName());
				break;
			// 发送一个广播
			case 2:
				// Code 2 relays the task to whatever action it names; what is set to 1 here and to
				// -1 on failure.
				Intent broadcastIntent = new Intent(task.getCallbackAction());
				broadcastIntent.putExtra("download_task", task);
				task.setWhat(1);
				context.sendBroadcast(broadcastIntent);
				break;
			default:
				break;
			}
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Same id the service used for its downloading notification.
			notificationManager.cancel(task.hashCode());
			LogUtils.i("notification id:" + task.hashCode());
		} else if (action.equals(ACTION_DOWNLOAD_FAILURE)) {
			// 下载失败了,根据任务的完成后的行为是执行什么操作
			switch (task.getDoneAction()) {

			// 发送一个广播
			case 2:
				Intent broadcastIntent = new Intent(task.getCallbackAction());
				broadcastIntent.putExtra("download_task", task);
				task.setWhat(-1);
				context.sendBroadcast(broadcastIntent);
				break;
			default:
				break;
			}
			if (task.isNotificationEnable()) {
				Intent activityIntent = new Intent();
				activityIntent.setAction(Intent.ACTION_MAIN);
				activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 1000 with FLAG_UPDATE_CURRENT matches the service's pending intent,
				// so both notifications open the launcher entry the same way.
				PendingIntent pIntent = PendingIntent
						.getActivity(context, 1000, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
				NotificationUtils.notifiy(context, task.hashCode(), R.drawable.ic_notification, appName,
						task.getName() + context.getString(R.string.download_failure), pIntent, Notification.FLAG_AUTO_CANCEL, null);
			}
		}

	}

}
