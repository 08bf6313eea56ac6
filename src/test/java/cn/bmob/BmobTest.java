/*
 * Runs the cn.bmob client end to end under Robolectric. Before each test Host serves the backend
 * and initializes the client with a fixed application id; the tests then save, read, query, delete
 * and upload through it and check the results and error codes. rows wraps a single equality query,
 * and Outcome turns a background callback into a value the test can wait for while Host drives the
 * main looper. One test points the client at a local HTTP server to check how an error held inside
 * an "r" object is read.
 */
package cn.bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.calbevex.assistivetouch.Host;


import cn.bmob.util.BmobInternal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cn.bmob client against the store stand-in in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class BmobTest {

	static final String APPLICATION_ID = "c9f2e1d0a7b64e3f";

	/**
	 * JUnit builds a new test object for each test, so each test gets a fresh Host whose
	 * constructor clears the app's singletons.
	 */
	final Host host = new Host();
	final Context app = host.app();

	@Before
	public void initialize() throws Exception {
		host.initializeBmob(APPLICATION_ID);
	}

	/**
	 * One blocking query for all rows of className whose key equals value; the tests use its size
	 * both to count matches and to show that a delete took effect.
	 */
	static ArrayList<BmobObject> rows(String className, String key, Object value) throws BmobException {
		return new BmobQuery(className).whereEqualTo(key, value).find();
	}

	@Test
	public void objectIsCreatedUpdatedAndDeleted() throws Exception {
		// Several keys are put twice to show that the last put wins: place ends at 31.2, 121.5 and
		// due ends as a date.
		BmobObject note = new BmobObject("t_note");
		note.put("title", "shopping");
		note.put("count", 3);
		note.put("place", new BmobGeoPoint(1, 2));
		note.put("place", new BmobGeoPoint(31.2, 121.5));
		note.put("due", "soon");
		note.put("due", new Date(86400000L));
		note.put("memo", "later");
		BmobFile receipt = new BmobFile();
		receipt.setName("a.png");
		receipt.setGroup("group1");
		receipt.setFileUrl("M00/a.png");
		note.put("receipt", receipt);
		// receipt is the same object, changed and put again; the url read back later is the second
		// one, M00/b.png.
		receipt.setFileUrl("M00/b.png");
		note.put("receipt", receipt);
		BmobObject shop = new BmobObject("t_shop");
		shop.put("name", "corner");
		note.put("shop", shop);
		note.save();
		assertNotNull(note.getObjectId());
		assertNotNull(note.getCreatedAt());
		// The shop was saved first, and the note refers to it by id.
		assertNotNull(shop.getObjectId());
		assertEquals(1, rows("t_note", "shop", shop.getObjectId()).size());

		// Reads the note back by id. The later get shows count 4 with title, place and receipt
		// kept, so saving a fetched object updates the row rather than replacing it.
		BmobObject stored = new BmobQuery("t_note").get(note.getObjectId());
		assertEquals(3, stored.getInt("count"));
		assertEquals(121.5, stored.getBmobGeoPoint("place").getLongitude(), 0);
		stored.put("count", 4);
		stored.save();
		// The date went back as a date.
		assertEquals(1, rows("t_note", "due", new Date(86400000L)).size());
		stored = new BmobQuery("t_note").get(note.getObjectId());
		assertEquals(4, stored.getInt("count"));
		assertEquals("shopping", stored.getString("title"));
		assertEquals(31.2, stored.getBmobGeoPoint("place").getLatitude(), 0);
		assertEquals("M00/b.png", stored.getBmobFile("receipt").getFileUrl());
		// due changes from one date to another and memo from a string to a date; both must then
		// match a query by date.
		stored.put("due", new Date(0));
		stored.put("memo", new Date(0));
		stored.save();
		assertEquals(1, rows("t_note", "due", new Date(0)).size());
		assertEquals(1, rows("t_note", "memo", new Date(0)).size());

		// delete uses the id that save put on note; afterwards no row with that title is left.
		note.delete();
		assertTrue(rows("t_note", "title", "shopping").isEmpty());
	}

	/** Records how a background call ended, as its callback heard it. */
	class Outcome {
		/**
		 * Written by the callback and read by await's condition; error stays null when the call
		 * succeeded.
		 */
		boolean called;
		BmobException error;

		SaveCallback onSave() {
			return new SaveCallback() {
				public void done(BmobException e) {
					called = true;
					error = e;
				}
			};
		}

		DeleteCallback onDelete() {
			return new DeleteCallback() {
				public void done(BmobException e) {
					called = true;
					error = e;
				}
			};
		}

		/**
		 * Holds the test until the callback has run, with Host running the main looper meanwhile,
		 * then returns the error, null on success; Host fails the test after 10 s.
		 */
		BmobException await() throws Exception {
			host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return called;
				}
			});
			return error;
		}
	}

	@Test
	public void backgroundCallsReportToTheirCallbacks() throws Exception {
		BmobObject note = new BmobObject("t_note");
		note.put("title", "background");
		Outcome saved = new Outcome();
		// saveInBackground can return before the save is done, so the objectId is checked only
		// after await.
		note.saveInBackground(saved.onSave());
		assertNull(saved.await());
		assertNotNull(note.getObjectId());

		Outcome deleted = new Outcome();
		note.deleteInBackground(deleted.onDelete());
		assertNull(deleted.await());
		assertTrue(rows("t_note", "title", "background").isEmpty());

		// Deleting it again fails, and the callback hears of it.
		Outcome again = new Outcome();
		note.deleteInBackground(again.onDelete());
		assertEquals(100, again.await().getCode());
	}

	@Test
	public void fileUploadsAndDownloadsTheSameBytes() throws Exception {
		File local = new File(app.getCacheDir(), "report.bin");
		// Since 7 is odd, i * 7 cut to a byte runs through all 256 values every 256 indices; for
		// example i = 37 gives 259, stored as 3.
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		Files.write(local.toPath(), bytes);
		BmobFile file = new BmobFile("t_note", local);
		file.save();
		assertTrue(file.getFileNameUrl().startsWith("http://file.bmob.cn/"));
		InputStream in = new URL(file.getFileNameUrl()).openStream();
		// The buffer holds more than the 3000 bytes expected. read returns -1 at the end of the
		// stream and 0 only once the buffer is full, so a longer download would stop at 4000 bytes
		// and fail the length check.
		byte[] downloaded = new byte[4000];
		int length = 0;
		for (int n; (n = in.read(downloaded, length, downloaded.length - length)) > 0;) {
			length += n;
		}
		in.close();
		assertEquals(bytes.length, length);
		assertArrayEquals(bytes, java.util.Arrays.copyOf(downloaded, length));

		try {
			// The constructor itself throws for a file that does not exist, with code 999, before
			// any save is tried.
			new BmobFile("t_note", new File(app.getCacheDir(), "missing"));
			fail();
		} catch (BmobException e) {
			assertEquals(999, e.getCode());
		}
	}

	@Test
	public void queryKeepsTypesOrdersAndReadsFiles() throws Exception {
		// The int 3 finds no row while the string "3" finds three, so the query keeps the value's
		// type when comparing.
		assertTrue(rows("t_app2", "category", 3).isEmpty());
		ArrayList<BmobObject> apps = new BmobQuery("t_app2").whereEqualTo("category", "3").orderByDescending("weight").find();
		assertEquals(3, apps.size());
		assertEquals("com.example.draft", apps.get(0).getString("package_name"));
		assertEquals("com.example.game", apps.get(1).getString("package_name"));
		assertEquals("com.example.mail", apps.get(2).getString("package_name"));
		// A file field read from a row gives its full url: the file host followed by the stored
		// path.
		assertEquals("http://file.bmob.cn/M00/seed/icon_game.png", apps.get(1).getBmobFile("icon").getFileNameUrl());
	}

	@Test
	public void serverAndClientErrorsCarryTheirCodes() throws Exception {
		BmobObject ghost = new BmobObject("t_note");
		ghost.setObjectId("nosuchid01");
		ghost.put("title", "ghost");
		try {
			// Saving with an id that names no row fails with 101 rather than creating a new row.
			ghost.save();
			fail();
		} catch (BmobException e) {
			assertEquals(101, e.getCode());
		}
		try {
			ghost.get("nope");
			fail();
		} catch (BmobException e) {
			assertEquals(999, e.getCode());
		}
		try {
			new BmobObject("1bad").save();
			fail();
		} catch (BmobException e) {
			assertEquals(999, e.getCode());
		}
		// Later tests are unaffected, because @Before initializes again with APPLICATION_ID.
		Bmob.initialize(app, "unknown-app");
		try {
			rows("t_app2", "category", "3");
			fail();
		} catch (BmobException e) {
			assertEquals(102, e.getCode());
		}

		// A server that gives the code inside "r" only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Port 0 lets the system choose a free port. Every path answers HTTP 200 with the error
		// inside r, so the code 141 and the message can only come from the body.
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer = "{\"r\":{\"code\":141,\"error\":\"quota\"}}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
		// serverUrl is a static field shared by all tests, so the old value is kept here and put
		// back in finally even when an assertion fails.
		String serverUrl = BmobInternal.serverUrl;
		BmobInternal.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			rows("t_app2", "category", "3");
			fail();
		} catch (BmobException e) {
			assertEquals(141, e.getCode());
			assertEquals("quota", e.getMessage());
		} finally {
			BmobInternal.serverUrl = serverUrl;
			server.stop(0);
		}
	}

	@Test
	public void initReportsTheDeviceOfTheApplicationContext() throws Exception {
		// ANDROID_ID is cleared and the device id written to settings first, so a value afterwards
		// can only come from the init that follows.
		Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "device-7");
		BmobInternal.ANDROID_ID = null;
		host.initializeBmob(APPLICATION_ID);
		assertEquals("device-7", BmobInternal.ANDROID_ID);
	}
}
