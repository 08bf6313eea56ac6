package com.calbevex.simpletools.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.calbevex.simpletools.common.R;
import com.calbevex.simpletools.common.exception.ServerErrorException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The shared library's helpers: HTTP calls, streams, debug notes, notifications, preferences and
 * figures of the device, and animated visibility.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** A local server that answers /echo with the method, query, header and body, /file with bytes, and 404 elsewhere. */
	static HttpServer serve() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				InputStream in = exchange.getRequestBody();
				String body = new String(in.readAllBytes(), "UTF-8");
				byte[] answer = path.equals("/echo")
						? (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
								+ exchange.getRequestHeaders().getFirst("X-Token") + "\n" + body).getBytes("UTF-8")
						: new byte[3000];
				if (path.equals("/file")) {
					answer[0] = 7;
					answer[2999] = 9;
				}
				exchange.sendResponseHeaders(path.equals("/echo") || path.equals("/file") ? 200 : 404,
						answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void urlConnectionGetsAndPostsAndRefusesErrorStatuses() throws Exception {
		HttpServer server = serve();
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("a", "1");
			params.put("b", "two & 三");
			Map<String, String> headers = new LinkedHashMap<String, String>();
			headers.put("X-Token", "t0k");
			assertEquals("GET a=1&b=two+%26+%E4%B8%89 t0k", UrlConnectionUtils.requestGet2String(base + "/echo", headers, params));
			assertEquals("POST null t0ka=1&b=two+%26+%E4%B8%89", UrlConnectionUtils.requestPost2String(base + "/echo", headers, params));
			assertEquals("POST null t0k", UrlConnectionUtils.requestPost2String(base + "/echo", headers, null));

			byte[] bytes = UrlConnectionUtils.requestGet2Bytes(base + "/file");
			assertEquals(3000, bytes.length);
			assertEquals(9, bytes[2999]);
			File file = UrlConnectionUtils.requestGet2File(base + "/file", new File(app.getCacheDir(), "f.bin").getPath());
			assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

			for (Callable<?> call : new Callable<?>[] { new Callable<Object>() {
				public Object call() throws Exception {
					return UrlConnectionUtils.requestGet2String(base + "/missing", null, null);
				}
			}, new Callable<Object>() {
				public Object call() throws Exception {
					return UrlConnectionUtils.requestPost2String(base + "/missing", null, new LinkedHashMap<String, String>() {
						{
							put("a", "1");
						}
					});
				}
			}, new Callable<Object>() {
				public Object call() throws Exception {
					return UrlConnectionUtils.requestGet2Bytes(base + "/missing");
				}
			}, new Callable<Object>() {
				public Object call() throws Exception {
					return UrlConnectionUtils.requestGet2File(base + "/missing", new File(app.getCacheDir(), "m").getPath());
				}
			} }) {
				try {
					call.call();
					fail("a 404 was read as data");
				} catch (ServerErrorException e) {
					assertTrue(e.getMessage().endsWith("404"));
				}
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void streamsAndDebugNotesAreReadAndSaved() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			text.append("line").append(i).append("行");
		}
		assertEquals(text.toString(), IOUtils.read2String(new ByteArrayInputStream(text.toString().getBytes())));

		Debug debug = new Debug().out("first;").out("second");
		File file = new File(app.getCacheDir(), "debug.txt");
		debug.save(file.getPath());
		assertEquals("first;second", new String(Files.readAllBytes(file.toPath())));
		debug.clear();
		assertEquals("", debug.getInfo().toString());

		assertFalse(Debug.isDebug(app));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean("DEBUG", true);
		assertTrue(Debug.isDebug(app));
	}

	@Test
	public void notificationsArePostedBuiltAndCancelled() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")), 0);
		Uri sound = Uri.parse("file:///system/media/ring.ogg");
		NotificationUtils.notifiy(app, 5, R.drawable.ic_notification, "Downloaded", "Tap to install", intent,
				Notification.FLAG_AUTO_CANCEL, sound);
		Notification posted = shadowOf(nm).getNotification(5);
		assertEquals("Downloaded", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tap to install", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags);
		assertEquals(sound, posted.sound);
		assertEquals(intent, posted.contentIntent);

		Notification built = NotificationUtils.buildNotification(app, R.drawable.ic_notification, "Ready", "Open it",
				intent, Notification.FLAG_ONGOING_EVENT, null);
		assertEquals(Notification.FLAG_ONGOING_EVENT, built.flags);
		assertNull(built.sound);
		assertEquals(1, shadowOf(nm).size());

		NotificationUtils.showNotification(app, 6, R.drawable.ic_notification, "Hello", "World", intent);
		assertEquals("Hello", shadowOf(nm).getNotification(6).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		NotificationUtils.cancel(app, 5);
		assertNull(shadowOf(nm).getNotification(5));
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void preferencesFlagsAndIntervals() {
		assertTrue(AndroidUtils.isFirstLaunch(app));
		assertFalse(AndroidUtils.isFirstLaunch(app));
		assertTrue(AndroidUtils.isFirst("guide", app));
		assertFalse(AndroidUtils.isFirst("guide", app));
		assertTrue(AndroidUtils.isFirst("rate", app));

		assertTrue(AndroidUtils.isTimeInterval(app, "check", 60000));
		AndroidUtils.updateTimeInterval(app, "check");
		assertFalse(AndroidUtils.isTimeInterval(app, "check", 60000));
		assertTrue(AndroidUtils.isTimeInterval(app, "check", -1));
		assertFalse(AndroidUtils.isTimeInterval(app, "other", 60000, System.currentTimeMillis()));

		assertFalse(AndroidUtils.isRated(app));
		AndroidUtils.setRated(app, true);
		assertTrue(AndroidUtils.isRated(app));
		AndroidUtils.increaseLaunchedCount(app);
		AndroidUtils.increaseLaunchedCount(app);
		assertEquals(2, AndroidUtils.getLaunchedCount(app));
		AndroidUtils.setSharedPreferencesBooleanValue(app, "auto_update", false);
		assertFalse(AndroidUtils.getSharedPreferencesBooleanValue(app, "auto_update", true));
	}

	@Test
	public void memoryFiguresStorageAndShortcut() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 300L * 1024 * 1024;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setMemoryInfo(memory);
		assertEquals(300L * 1024 * 1024, AndroidUtils.getAvailableMemory(app));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
		assertEquals(1000000L * 4096, AndroidUtils.getTotalInternalMemorySize());
		assertEquals(250000L * 4096, AndroidUtils.getAvailableInternalMemorySize());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + app.getPackageName() + "/",
				AndroidUtils.getExternalDataStorageDirectory(app));

		Intent open = new Intent(Intent.ACTION_MAIN).setPackage(app.getPackageName());
		AndroidUtils.addShortcut(app, open, "Button", R.drawable.ic_notification, false);
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Button", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(open, shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertFalse(shortcut.getBooleanExtra("duplicate", true));
		assertEquals(app.getResources().getResourceName(R.drawable.ic_notification),
				((Intent.ShortcutIconResource) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
	}

	@Test
	public void visibilityChangesWhenTheAnimationAllowsIt() {
		View hidden = new View(app);
		View shown = new View(app);
		shown.setVisibility(View.GONE);
		UserInterfaceUtils.setVisibilityWithAnim(hidden, View.GONE, R.anim.fade_out);
		UserInterfaceUtils.setVisibilityWithAnim(shown, View.VISIBLE, R.anim.fade_in);
		// The view being hidden stays in sight until its animation ends.
		assertEquals(View.VISIBLE, hidden.getVisibility());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, hidden.getVisibility());
		assertEquals(View.VISIBLE, shown.getVisibility());
	}
}
