package common.shere.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calbevex.assistivetouch.Host;
import com.calbevex.assistivetouch.holo.R;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push: the service tags and pauses it on connectivity changes, and a custom message becomes a
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	final Host host = new Host();
	final Context app = host.app();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Delivers a custom message with the given method fields; returns the notification posted, or null. */
	private Notification push(String fields) {
		nm.cancelAll();
		JPushManager.init(app);
		assertTrue(JPushInterface.deliverCustomMessage(app, "{" + fields + ",\"title_en\":\"Try it\",\"message_en\":"
				+ "\"A new puzzle game\",\"title_cn\":\"试试\",\"message_cn\":\"新游戏\"}"));
		host.idle();
		return shadowOf(nm).getNotification(JPushMessageReceiver.NOTIFICATION_ID);
	}

	private static String tapped(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent().getDataString();
	}

	@Test
	public void customMessageBecomesANotification() {
		Notification notification = push("\"method\":\"market\",\"package_name\":\"com.example.game\"");
		assertEquals("market://details?id=com.example.game", tapped(notification));
		assertEquals("Try it", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new puzzle game", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, notification.icon);

		JPushManager.stop(app);
		assertFalse(JPushInterface.deliverCustomMessage(app, "{}"));
	}

	@Test
	public void messageFollowsLanguageIconAndMethod() {
		Locale.setDefault(Locale.CHINA);
		Notification notification = push("\"method\":\"web\",\"url\":\"http://example.com/news\",\"icon\":\"ic_notification\"");
		assertEquals("试试", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新游戏", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_notification, notification.icon);
		assertEquals("http://example.com/news", tapped(notification));

		assertEquals(R.drawable.ic_launcher, push("\"method\":\"web\",\"url\":\"http://a.b\",\"icon\":\"no_such_icon\"").icon);
		assertEquals(app.getPackageName(),
				shadowOf(push("\"method\":\"main_ac\"").contentIntent).getSavedIntent().getComponent().getPackageName());
		// The installed version is 1: only a newer one is announced, at its market page or else its url.
		assertEquals("market://details?id=com.example.game",
				tapped(push("\"method\":\"update\",\"version_code\":2,\"package_name\":\"com.example.game\"")));
		assertEquals("http://example.com/app.apk", tapped(push("\"method\":\"update\",\"version_code\":2,\"url\":\"http://example.com/app.apk\"")));
		assertNull(push("\"method\":\"update\",\"version_code\":1,\"package_name\":\"com.example.game\""));
		assertNull(push("\"method\":\"unknown\""));
		assertNull(push("\"method\":\"web\""));
		assertNull(push("\"package_name\":\"com.example.game\""));
	}

	@Test
	public void connectivityTagsThePushThenStopsItAMinuteLater() throws Exception {
		JPushManager.init(app);
		host.services();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		assertEquals("[gm]", app.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).toString());
		assertTrue(JPushManager.isInitTags(app));
		// Added tags are sent with the ones set before.
		JPushManager.addTags(app, "vip");
		JPushManager.addTags(app, "weekend");
		assertEquals(new HashSet<String>(Arrays.asList("gm", "vip", "weekend")),
				app.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null));
		assertTrue(app.getSharedPreferences("config", 0).contains("jpush_time"));
		assertFalse(JPushInterface.isPushStopped(app));
		host.idleFor(61 * 1000);
		assertTrue(JPushInterface.isPushStopped(app));
	}

	@Test
	public void withoutNetworkPushResumesOnceADayAndStopsWithTheService() {
		JPushManager.init(app);
		JPushManager.stop(app);
		host.services();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.getSharedPreferences("config", 0).edit().putLong("jpush_time", System.currentTimeMillis() - 1000).commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		assertTrue(JPushInterface.isPushStopped(app));

		app.getSharedPreferences("config", 0).edit()
				.putLong("jpush_time", System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 1000).commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		assertFalse(JPushInterface.isPushStopped(app));
		assertNull(app.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null));

		host.stopTouchService();
		assertTrue(JPushInterface.isPushStopped(app));
	}
}
