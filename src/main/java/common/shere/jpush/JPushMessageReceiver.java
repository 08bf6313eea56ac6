/*
 * Turns JPush custom messages into a status-bar notification. onReceive acts only on the
 * message-received action. It shows the raw extras in a toast, parses them as JSON and takes the
 * Chinese or English title and message by device language. It then maps the "method" field to a
 * launch, market or web intent. For "update", an intent is built only when the payload's version
 * code is above the installed one. A missing required field or any other exception is printed, and
 * no notification is posted.
 */
package common.shere.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 设置消息推送回调接收器
 * 
 */
public class JPushMessageReceiver extends BroadcastReceiver
{

	public static final int REQUEST_CODE = 100;
	public static final int NOTIFICATION_ID = 100;
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE_EN = "title_en";
	public static final String EXTRA_TITLE_CN = "title_cn";
	public static final String EXTRA_MESSAGE_EN = "message_en";
	public static final String EXTRA_MESSAGE_CN = "message_cn";
	public static final String EXTRA_ICON = "icon";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_PACKAGE_NAME = "package_name";
	public static final String EXTRA_VERSION_CODE = "version_code";
	public static final String METHOD_MAIN_ACTIVITY = "main_ac";
	public static final String METHOD_WEB = "web";
	public static final String METHOD_MARKET = "market";
	public static final String METHOD_UPDATE = "update";


	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		Log.i("JPush", "action=" + action);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action))
		{
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);// 获取JSON格式的消息内容，解析出需要的字段并显示
			String str = "extras=" + extras;
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			try
			{
				JSONObject json = new JSONObject(extras);
				String title;
				String message;
				String method = json.getString(EXTRA_METHOD);
				// getLanguage returns only the language part, so zh-CN and zh-TW both pick the _cn
				// fields. Every other language uses the _en fields.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
				{
					title = json.getString(EXTRA_TITLE_CN);
					message = json.getString(EXTRA_MESSAGE_CN);
				}
				else
				{
					title = json.getString(EXTRA_TITLE_EN);
					message = json.getString(EXTRA_MESSAGE_EN);
				}
				// Stays null for an unknown method or for an update that is not newer, and then no
				// notification is posted.
				Intent it = null;
				if (METHOD_MAIN_ACTIVITY.equals(method))
				{
					it = context.getPackageManager()
							.getLaunchIntentForPackage(context.getPackageName());
				}
				else if (METHOD_MARKET.equals(method))
				{
					String packageName = json.getString(EXTRA_PACKAGE_NAME);
					it = buildMarketIntent(packageName);
				}
				else if (METHOD_WEB.equals(method))
				{
					String url = json.getString(EXTRA_URL);
					it = buildWebIntent(url);
				}
				else if (METHOD_UPDATE.equals(method))
				{
					//检查是否是升级
					int versionCode = json.getInt(EXTRA_VERSION_CODE);
					PackageInfo info = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
					if (info == null)
					{
						return;
					}
					// Example: installed versionCode 5 and payload version_code 6 builds an
					// intent, while installed 6 or higher leaves it null.
					if (info.versionCode < versionCode)
					{
						// package_name takes priority over url when both are present. With neither
						// field, the intent stays null.
						if (!json.isNull(EXTRA_PACKAGE_NAME))
						{
							String packageName = json.getString(EXTRA_PACKAGE_NAME);
							it = buildMarketIntent(packageName);
						}
						else if (!json.isNull(EXTRA_URL))
						{
							String url = json.getString(EXTRA_URL);
							it = buildWebIntent(url);
						}
					}

				}
				if (it != null)
				{
					// The fixed REQUEST_CODE with FLAG_UPDATE_CURRENT means a matching pending
					// intent from an earlier push is updated rather than a new one being created.
					PendingIntent pi = PendingIntent.getActivity(context, REQUEST_CODE, it,
							PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification = new Notification();
					if (!json.isNull(EXTRA_ICON))
					{
						String icon = json.getString(EXTRA_ICON);
						int id = context.getResources().getIdentifier(icon, "drawable",
								context.getPackageName());
						// getIdentifier returns 0 when no drawable has that name, so an unknown
						// icon falls back to ic_launcher.
						if (id > 0)
						{
							notification.icon = id;
						}
						else
						{
							notification.icon = context.getResources().getIdentifier(
									"ic_launcher", "drawable", context.getPackageName());
						}

					}
					else
					{
						notification.icon = context.getResources().getIdentifier("ic_launcher",
								"drawable", context.getPackageName());
					}

					notification.setLatestEventInfo(context, title, message, pi);
					// Tapping opens pi and dismisses the notification.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Reusing the fixed NOTIFICATION_ID replaces any earlier push notification
					// instead of adding another.
					nm.notify(NOTIFICATION_ID, notification);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private Intent buildMarketIntent(String packageName)
	{
		Intent it;
		it = new Intent("android.intent.action.VIEW");
		it.setData(Uri.parse("market://details?id=" + packageName));
		return it;
	}

	/**
	 * Builds a VIEW intent on the payload url, opened by whatever app handles its scheme.
	 */
	private Intent buildWebIntent(String url)
	{
		Uri uri = Uri.parse(url);
		Intent it = new Intent("android.intent.action.VIEW", uri);
		return it;
	}

}
