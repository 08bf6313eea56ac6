/*
 * Downloads each DownloadTask it is started with on its own thread, streaming the URL's body into
 * a temporary file and renaming it when the stream ends. A set of running tasks, guarded by the
 * service's monitor, turns away a task already in progress with a toast. Each thread may post a
 * downloading notification keyed by the task's hash code and cancels it when done. It then reports
 * the outcome to DownloadBroadcastReceiver with a success or failure broadcast, and the service
 * stops once no task remains.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务（可下载多个文件）
 */
public class DownloadService extends Service {

	/**
	 * Written from onStart on the main thread and from worker threads via taskFinished, so every
	 * access holds this service's lock; membership follows DownloadTask's equals and hashCode.
	 */
	private Set<DownloadTask> runningDownloadTasks = new HashSet<DownloadTask>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.i("intent:" + intent);
		if (intent != null) {
			DownloadTask task = (DownloadTask) intent
					.getSerializableExtra("download_task");
			if (task != null) {
				// 将候选任务加入任务执行队列，如果不存在则执行
				boolean added;
				synchronized (this) {
					// add returns false when an equal task is already present, which is how a
					// repeated request is detected without starting a second thread.
					added = runningDownloadTasks.add(task);
				}
				if (added) {
					new DownloadTaskThread(task).start();
				} else {

					Toast.makeText(getApplicationContext(),
							task.getName() + getString(R.string.downloading), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * 任务完成,移除任务；没有任务时停止服务
	 */
	private synchronized void taskFinished(DownloadTask task) {
		runningDownloadTasks.remove(task);
		// Stopping only on an empty set keeps the service alive while other downloads are still
		// running.
		if (runningDownloadTasks.size() == 0) {
			stopSelf();
		}
	}

	/**
	 * 下载线程
	 */
	private class DownloadTaskThread extends Thread {
		private DownloadTask downloadTask;

		public DownloadTaskThread(DownloadTask downloadTask) {
			this.downloadTask = downloadTask;
		}

		@Override
		public void run() {
			Context context = getApplicationContext();
			// The notification id is the task's hash code, which the cancel calls below and the
			// receiver reuse.
			if (downloadTask.isNotificationEnable()) {
				Intent activityIntent = new Intent();
				activityIntent.setAction(Intent.ACTION_MAIN);
				activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pIntent = PendingIntent
						.getActivity(context, 1000, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				String appName = getApplicationInfo()
						.loadLabel(getPackageManager()).toString();
				NotificationUtils.notifiy(context, downloadTask.hashCode(),
						R.drawable.ic_notification, appName,
						downloadTask.getName() + context.getString(R.string.downloading),
						pIntent, Notification.FLAG_AUTO_CANCEL, null);
			}

			try {
				URL url = new URL(downloadTask.getUrl());

				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				// Both timeouts are 45 seconds, given in milliseconds.
				con.setConnectTimeout(45 * 1000);
				con.setReadTimeout(45 * 1000);
				con.setRequestProperty("User-Agent", "NetFox");
				int responseCode = con.getResponseCode();
				LogUtils.i("responseCode:" + responseCode);
				int fileLength = -1;
				String headerName = null;
				// Index 0 of the header list is the status line, so keys are read from 1 until the
				// first null; fileLength stays -1 without a Content-Length and is only logged.
				for (int i = 1; (headerName = con.getHeaderFieldKey(i)) != null; i++) {
					if (headerName.equalsIgnoreCase("content-length")) {
						fileLength = Integer.parseInt(con.getHeaderField(headerName));
						break;
					}
				}
				LogUtils.i("file length:" + fileLength);
				InputStream in = con.getInputStream();
				byte[] buf = new byte[1024];
				int len;
				// 先写入临时文件，下载完成后再重命名
				File tmpFile = new File(downloadTask.getFilePath() + downloadTask.getFileName() + ".tmp");
				tmpFile.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(tmpFile);
				// read returns -1 at end of stream, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.flush();
				out.close();
				tmpFile.renameTo(new File(downloadTask.getFilePath() + downloadTask.getFileName()));
				NotificationUtils.cancel(getApplicationContext(), downloadTask.hashCode());
				// An explicit intent reaches the receiver, which acts on the task's done action.
				Intent intent = new Intent(getApplicationContext(),
						DownloadBroadcastReceiver.class);
				intent.setAction(DownloadBroadcastReceiver.ACTION_DOWNLOAD_SUCCESS);
				intent.putExtra("download_task", downloadTask);
				sendBroadcast(intent);

			} catch (MalformedURLException e) {
				e.printStackTrace();

				NotificationUtils.cancel(getApplicationContext(), downloadTask.hashCode());
				// A bad URL is reported the same way as an I/O failure, with a failure broadcast
				// the receiver may relay.
				Intent intent = new Intent(getApplicationContext(),
						DownloadBroadcastReceiver.class);
				intent.setAction(DownloadBroadcastReceiver.ACTION_DOWNLOAD_FAILURE);
				intent.putExtra("download_task", downloadTask);
				sendBroadcast(intent);

			} catch (IOException e) {
				e.printStackTrace();
				NotificationUtils.cancel(getApplicationContext(), downloadTask.hashCode());
				Intent intent = new Intent(getApplicationContext(),
						DownloadBroadcastReceiver.class);
				intent.setAction(DownloadBroadcastReceiver.ACTION_DOWNLOAD_FAILURE);
				intent.putExtra("download_task", downloadTask);
				sendBroadcast(intent);
			}
			// Reached after success and after either caught failure, so the task leaves the
			// running set and the same task can be requested again.
			taskFinished(downloadTask);
		}
	}

}
