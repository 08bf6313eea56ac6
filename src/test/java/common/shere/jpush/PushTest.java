package common.shere.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calbevex.assistivetouch.Host;

import cn.jpush.android.api.JPushInterface;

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

	@Test
	public void customMessageBecomesANotification() {
		JPushManager.init(app);
		assertTrue(JPushInterface.deliverCustomMessage(app, "{\"method\":\"market\",\"package_name\":\"com.example.game\","
				+ "\"title_en\":\"Try it\",\"message_en\":\"A new puzzle game\",\"title_cn\":\"试试\",\"message_cn\":\"新游戏\"}"));
		host.idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(JPushMessageReceiver.NOTIFICATION_ID);
		assertEquals("market://details?id=com.example.game",
				shadowOf(notification.contentIntent).getSavedIntent().getDataString());

		JPushManager.stop(app);
		assertFalse(JPushInterface.deliverCustomMessage(app, "{}"));
	}

	@Test
	public void connectivityTagsThePushThenStopsItAMinuteLater() throws Exception {
		JPushManager.init(app);
		host.services();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		host.idle();
		assertEquals("[gm]", app.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).toString());
		assertTrue(app.getSharedPreferences("config", 0).contains("jpush_time"));
		assertFalse(JPushInterface.isPushStopped(app));
		host.idleFor(61 * 1000);
		assertTrue(JPushInterface.isPushStopped(app));
	}
}
