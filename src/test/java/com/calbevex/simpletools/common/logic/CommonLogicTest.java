/*
 * Tests of BmobLogic and OperatingLogic. Before each test the store is initialized through the
 * Host and the OperatingLogic singleton is cleared. BmobLogic is checked for key lookups, app rows
 * and feedback writes, which are read back with a direct BmobQuery. OperatingLogic is checked for
 * its one-day gate after install, the recommendation flow from load to the dialog's buttons, and
 * the rate dialog.
 */
package com.calbevex.simpletools.common.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.calbevex.assistivetouch.Host;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.simpletools.common.bean.App;
import com.calbevex.simpletools.common.bean.Recommend;

import cn.bmob.Bmob;
import cn.bmob.BmobException;
import cn.bmob.BmobObject;
import cn.bmob.BmobQuery;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared library's calls on the Bmob store (stand-in in stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class CommonLogicTest {

	/**
	 * Each test method gets a new instance, so it has its own Host and application context.
	 */
	final Host host = new Host();
	final Context app = host.app();

	@Before
	public void initialize() throws Exception {
		host.initializeBmob("c9f2e1d0a7b64e3f");
		// The static singleton is cleared so getInstance builds a new OperatingLogic, and nothing
		// held by an earlier test's instance carries over.
		OperatingLogic.instance = null;
	}

	@Test
	public void bmobLogicReadsValuesAndAppsAndSavesFeedback() throws Exception {
		BmobLogic logic = BmobLogic.getInstance();
		assertEquals("Welcome to Simple Tools", logic.getValue("notice"));
		assertNull(logic.getValue("no_such_key"));

		// Three apps are asked for and two come back, so the argument caps the count rather than
		// fixing it.
		ArrayList<App> apps = logic.getApps(3);
		assertEquals(2, apps.size());
		assertEquals("Puzzle Game", apps.get(0).getName());
		assertEquals("Mail", apps.get(1).getName());
		assertEquals("http://file.bmob.cn/M00/seed/game.apk", apps.get(0).getApk());

		App maps = logic.getApp("com.example.maps");
		assertEquals("4", maps.getCategory());
		assertEquals(7, maps.getWeight());
		// A package with no readable row gives null, not an empty App.
		assertNull(logic.getApp("com.example.draft"));

		logic.saveFeedback(app, "The panel is great", null);
		// The feedback table is queried directly to see exactly what saveFeedback stored.
		ArrayList<BmobObject> rows = new BmobQuery("t_feedback").whereEqualTo("feedback", "The panel is great").find();
		assertEquals(1, rows.size());
		assertEquals(app.getPackageName(), rows.get(0).getString("package_name"));
		assertEquals("gm", rows.get(0).getString("channel"));
		// A null email is stored as an empty string.
		assertEquals("", rows.get(0).getString("email"));

		// Without manifest meta-data the channel is empty; a failed save reaches the caller.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		logic.saveFeedback(app, "No channel", "a@example.com");
		rows = new BmobQuery("t_feedback").whereEqualTo("feedback", "No channel").find();
		assertEquals("", rows.get(0).getString("channel"));
		// Bmob is switched to an app id the store does not know, so the next save fails, and the
		// failure must reach the caller as BmobException code 102.
		Bmob.initialize(app, "unknown-app");
		try {
			logic.saveFeedback(app, "Lost", null);
			fail();
		} catch (BmobException e) {
			assertEquals(102, e.getCode());
		}
	}

	@Test
	public void operatingWaitsADayAfterInstall() {
		OperatingLogic logic = OperatingLogic.getInstance();
		// Both calls are false on a fresh install, so the first call must not open the gate for
		// the second.
		assertFalse(logic.isOperatingAvailable(app));
		assertFalse(logic.isOperatingAvailable(app));
		SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		// An install time 25 hours in the past, more than a day, makes the next check true.
		config.edit().putLong("install_time_1", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		assertTrue(logic.isOperatingAvailable(app));
	}

	@Test
	public void recommendationIsLoadedPreparedAndShown() throws Exception {
		// The mail app is installed before loading, and the recommendation that comes back is the
		// game.
		host.installApp("com.example.mail", "Mail");
		OperatingLogic logic = OperatingLogic.getInstance();
		Recommend recommend = logic.loadRecommend(app);
		assertEquals("com.example.game", recommend.packageName);
		assertEquals("Puzzle Game", recommend.name);
		assertEquals("http://file.bmob.cn/M00/seed/icon_game.png", recommend.iconUrl);
		assertFalse(logic.isRecommendPrepared(app, recommend));
		// isRecommendPrepared turns true only after prepareRecommend has run for the same
		// Recommend.
		logic.prepareRecommend(app, recommend);
		assertTrue(logic.isRecommendPrepared(app, recommend));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		logic.showRecommend(activity, recommend, R.layout.dialog_exit_ad, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("A free puzzle a day", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
		// The download button must start a market intent for the recommended package, aimed at the
		// com.android.vending package.
		dialog.findViewById(R.id.btn_download).performClick();
		Intent market = host.nextStartedActivity();
		assertEquals("market://details?id=com.example.game", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());
		// The positive button finishes the host activity.
		dialog.findViewById(android.R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateDialogOpensTheMarket() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OperatingLogic.getInstance().showRateDialog(activity, R.drawable.ic_dialog_rate, R.string.thanks, R.string.info_rate);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.info_rate), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// The neutral button must record "rated" in config and open the market page for this app's
		// own package.
		dialog.findViewById(android.R.id.button3).performClick();
		assertTrue(app.getSharedPreferences("config", 0).getBoolean("rated", false));
		assertEquals("market://details?id=" + app.getPackageName(), host.nextStartedActivity().getDataString());
	}
}
