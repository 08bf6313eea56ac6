/*
 * Reacts to boot completion and connectivity changes. On boot, it starts EasyTouchService only
 * when both the feature and auto-open are enabled. On a connectivity change with the feature
 * enabled, it starts the service, and if the network is up it does one of two things: when
 * MarketLogic allows offers it refreshes theme data, and otherwise it asks MarketLogic on a
 * background thread to update its market state. themePush and themeUpdate each throttle themselves
 * with their own stored timestamp.
 */
package com.calbevex.assistivetouch.holo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.MarketLogic;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyTouchBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.i("EasyTouchBroadcastReceiver action:" + action);
		AssistiveTouchLogic assistiveTouchLogic = AssistiveTouchLogic.getInstance();
		if (android.content.Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			if (assistiveTouchLogic.isAssistantTouchEnable(context)) {
				if (assistiveTouchLogic.isAutoOpenEnable(context)) {
					context.startService(new Intent(context, EasyTouchService.class));
				}
			}
		}
		
		// Unlike the boot branch, this branch does not consult the auto-open setting.
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			if (assistiveTouchLogic.isAssistantTouchEnable(context)) {
				context.startService(new Intent(context, EasyTouchService.class));
				if (AndroidUtils.isNetworkAvailable(context)) {
					if (MarketLogic.isOfferEnable(context)) {
						themePush(context);
						themeUpdate(context);
					} else {
						// onReceive returns without waiting for this thread.
						new Thread(){
							public void run() {
								MarketLogic.updateWhetherMarketPass(context);
							};
						}.start();
					}
				}
			}
		}
	}
	
	// Checks for theme updates at most once every two days
	private void themeUpdate(final Context context) {
		if (AndroidUtils.isTimeInterval(context, "theme_update", 172800000L)) {
			ThemeLogic themeLogic = ThemeLogic.getInstance(context);
			themeLogic.checkThemeUpdate(context);
			// The timestamp is written only after checkThemeUpdate returns. An exception from the
			// check therefore leaves the old time, and a later change retries.
			AndroidUtils.updateTimeInterval(context, "theme_update");
		}
	}
	
	private void themePush(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// 172800000 ms is 48 hours. If no check has been saved, the default 0 gives a next time of
		// 172800000, long past, so the first run always proceeds.
		final long nextPushTimeMillis = sharedPreferences.getLong("last_check_theme_time", 0) + 172800000L;
		if (nextPushTimeMillis < System.currentTimeMillis()) {
			new Thread(){
				public void run() {
					try {
						ThemeLogic themeLogic = ThemeLogic.getInstance(context);
						ArrayList<ThemeBean> themes = themeLogic.loadThemesBeansFromBAE(context);
						List<String> themeObjectPackageNames = Arrays.asList(themeLogic.getLoadedThemeObjectPackageNames(context).split("-"));
						// This turns true if any fetched theme's package was not in the previously
						// saved list.
						boolean hasNew = false;
						for (ThemeBean themeBean : themes) {
							// The saved names are joined with "-", which no package name holds.
							if (!themeObjectPackageNames.contains(themeBean.packageName)) {
								hasNew = true;
							}
						}
						if (hasNew) {
							Intent intent = new Intent(context, MainActivity.class);
							// The request code and notification id are fixed. With
							// FLAG_UPDATE_CURRENT, repeated pushes reuse one PendingIntent
							// targeting MainActivity.
							PendingIntent pendingIntent = PendingIntent.getActivity(context, 8854, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							NotificationUtils.notifiy(context, 84939249, R.drawable.ic_notification, 
									context.getString(R.string.app_name), context.getString(R.string.msg_notification_new_theme), pendingIntent, Notification.FLAG_AUTO_CANCEL, null);
						}
						
						// Names are saved after the comparison, so the next push compares against
						// this fetch.
						themeLogic.saveLoadedThemePackageNames(context, themes);
						themeLogic.saveThemebeansObject(context, themes);
						
						// The check time is written last. Any earlier exception skips it, so the
						// next connectivity change tries again.
						sharedPreferences.edit().putLong("last_check_theme_time", System.currentTimeMillis()).commit();
					} catch(Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
}
