/*
 * Runs the app's online jobs against Backend, which serve() starts before each test. They cover
 * update checks, market gating of the theme tab and coins, the back-key ad, offer-wall coins, the
 * theme market and its cache, theme notices, and the installed-theme list. Results arrive
 * asynchronously, so tests poll with waitFor and read notifications, toasts, dialogs and started
 * intents through Robolectric shadows. metaData rewrites this app's manifest meta-data in place to
 * switch channels between steps of one test. installTheme registers theme packages with the shadow
 * package manager.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.Host;
import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.logic.AdvertisementLogic;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.simpletools.common.DownloadService;

import backend.Backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import offerwall.OfferWall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that talk to the app's backend, answered by the stand-in in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	final Host host = new Host();
	final Context app = host.app();
	/**
	 * The preferences file the app keeps its settings in; tests seed and read its keys directly.
	 */
	final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
	final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void serve() throws Exception {
		// Runs before every test, since each test below waits on answers from Backend.
		Backend.start();
	}

	/**
	 * Writes into the meta-data bundle of this app's own package info in the shadow package
	 * manager, so later reads of the key see the new value without a new install.
	 */
	void metaData(String key, String value) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString(key, value);
	}

	void waitFor(Callable<Boolean> condition) throws Exception {
		host.waitFor(condition);
	}

	/**
	 * Polls until a notification with this id is posted, then returns it; the caller passes the id
	 * the app posts under.
	 */
	Notification waitForNotification(final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications).getNotification(id) != null;
			}
		});
		return shadowOf(notifications).getNotification(id);
	}

	/**
	 * Gives the Intent saved in the notification's content PendingIntent, which is what a tap on
	 * the notice would start.
	 */
	static Intent target(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void launcherChecksForUpdatesEveryTwoDays() throws Exception {
		// The first launch stores the time of its check under check_version_update.
		host.launchLauncher();
		long recorded = config.getLong("check_version_update", -1);
		assertTrue(recorded > 0);

		// Moving the stored time back 49 hours (49 * 3600 * 1000 ms) puts it past two days, or 48
		// hours. So the next launch checks again and posts an update notice whose target is the
		// market page of this package.
		config.edit().putLong("check_version_update", recorded - 49 * 3600 * 1000L).commit();
		host.launchLauncher();
		Notification update = waitForNotification(R.drawable.ic_launcher);
		assertEquals("market://details?id=com.calbevex.assistivetouch.holo", target(update).getDataString());
		// The stored time is written afresh rather than left at the back-dated value.
		assertTrue(config.getLong("check_version_update", 0) >= recorded);
	}

	@Test
	public void settingsUpgradeRowFollowsTheUpdateAction() throws Exception {
		// The channel value decides the notice's target. Under apk it is the apk file, and under
		// web it is the what's-new page.
		metaData("UMENG_CHANNEL", "apk");
		host.launch(SettingsActivity.class, new Intent()).findViewById(R.id.lay_upgrade).performClick();
		assertEquals("http://update-service.example/files/assistivetouch-2.0.apk",
				target(waitForNotification(R.drawable.ic_launcher)).getDataString());

		// Cancelling first makes waitForNotification find this check's notice, not the one left
		// from the step before.
		notifications.cancelAll();
		metaData("UMENG_CHANNEL", "web");
		host.launch(SettingsActivity.class, new Intent()).findViewById(R.id.lay_upgrade).performClick();
		assertEquals("http://update-service.example/files/whatsnew.html",
				target(waitForNotification(R.drawable.ic_launcher)).getDataString());

		// Installed at the server's version: nothing newer.
		notifications.cancelAll();
		// With versionCode raised to 2, the upgrade row toasts checking_update at once, then
		// version_newest, and posts no notice at all.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		host.launch(SettingsActivity.class, new Intent()).findViewById(R.id.lay_upgrade).performClick();
		assertEquals(app.getString(R.string.checking_update), ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.version_newest).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(notifications).getNotification(R.drawable.ic_launcher));
	}

	@Test
	public void offersWaitForTheMarketToPass() throws Exception {
		// Under channel mm the theme tab and the coin row stay gone. Under 360 the launch records
		// is_market_pass and shows both.
		metaData("UMENG_CHANNEL", "mm");
		MainActivity main = host.launch(MainActivity.class, new Intent());
		assertEquals(View.GONE, main.findViewById(R.id.tab_theme).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lay_my_coins).getVisibility());

		metaData("UMENG_CHANNEL", "360");
		main = host.launch(MainActivity.class, new Intent());
		assertTrue(config.getBoolean("is_market_pass", false));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_theme).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_my_coins).getVisibility());
	}

	@Test
	public void backShowsTheAdOfAnAppNotInstalledThenExits() throws Exception {
		// With Mail installed, the advertisement the app settles on is for com.example.game.
		host.installApp("com.example.mail", "Mail");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AdvertisementLogic.getInstance().getAdvertisement() != null;
			}
		});
		assertEquals("com.example.game", AdvertisementLogic.getInstance().getAdvertisement().getAdPackageName());

		// onKeyDown returns true on back, so the key is consumed and the ad dialog is shown
		// instead of the screen closing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.free_for_you), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("Puzzle Game", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("A free puzzle a day", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
		// The banner and icon are filled after the texts, so the test polls until both image views
		// have drawables.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) dialog.findViewById(R.id.iv_banner)).getDrawable() != null
						&& ((ImageView) dialog.findViewById(R.id.iv_icon)).getDrawable() != null;
			}
		});

		// Download opens the market page of the ad's package.
		dialog.findViewById(R.id.btn_download).performClick();
		Intent market = host.nextStartedActivity();
		assertEquals("market://details?id=com.example.game", market.getDataString());

		// button1 is the dialog's positive button, and it finishes the activity.
		dialog.findViewById(android.R.id.button1).performClick();
		assertTrue(main.isFinishing());
		// Once the activity is torn down, the shadow records this app's own package as the last
		// one killed in the background.
		controller.pause().stop().destroy();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals(app.getPackageName(), shadowOf(am).getBackgroundPackage());

		// An ad whose action is its apk url.
		AdvertisementLogic.instance = null;
		// With the AdvertisementLogic instance cleared, this launch loads the ad again under
		// channel apk, where download starts the apk's address instead of a market page.
		metaData("UMENG_CHANNEL", "apk");
		final MainActivity second = host.launch(MainActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AdvertisementLogic.getInstance().getAdvertisement() != null;
			}
		});
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
		assertEquals("http://service.example/files/game.apk", host.nextStartedActivity().getDataString());
	}

	@Test
	public void coinsShowTheBalanceOrWhyNot() throws Exception {
		// The 50 points are credited before launch, and the coin view shows them once its query
		// returns.
		OfferWall.award(app, 50);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final TextView coins = (TextView) controller.get().findViewById(R.id.tv_my_coins);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return coins.getText().toString().equals("50");
			}
		});

		// While queries are blocked, the restarted activity shows the blocked message. The finally
		// unblocks even when the wait fails, so later steps and tests see a working offer wall.
		OfferWall.setBlocked(true);
		try {
			controller.stop().restart().start();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return coins.getText().toString().equals(app.getString(R.string.activity_theme_market_error_load_point_blocked));
				}
			});
		} finally {
			OfferWall.setBlocked(false);
		}

		// After the offers are opened, 5 more points are credited and the dialog dismissed, and
		// the shown balance becomes 50 + 5 = 55.
		controller.get().findViewById(R.id.btn_offer).performClick();
		OfferWall.award(app, 5);
		ShadowDialog.getLatestDialog().dismiss();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return coins.getText().toString().equals("55");
			}
		});
	}

	/**
	 * Builds each row view from the adapter and returns the first whose tv_name equals name. It
	 * throws AssertionError when none matches, so a missing theme fails the test.
	 */
	View row(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no theme " + name);
	}

	@Test
	public void themeMarketSellsAndDownloadsThemes() throws Exception {
		// 40 coins are enough for Pink at 30; the Dark click below shows they are not enough for
		// Dark.
		OfferWall.award(app, 40);
		final MainActivity main = host.launch(MainActivity.class, new Intent());
		final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_theme);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the three-theme catalogue and the 40-point balance arrive after launch, so
				// the test waits for both.
				return grid.getCount() == 3 && main.getPoint() == 40;
			}
		});
		assertEquals("Blue", ((ThemeBean) grid.getItemAtPosition(0)).getName());
		View pink = row(grid, "Pink");
		assertEquals("30", ((TextView) pink.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(app.getString(R.string.activity_theme_market_status_buy),
				((TextView) pink.findViewById(R.id.btn_download)).getText().toString());
		assertEquals(app.getString(R.string.free), ((TextView) row(grid, "Blue").findViewById(R.id.tv_price)).getText().toString());

		// Clearing started services lets the failed Dark purchase be shown to start no download.
		shadowOf(host.app()).clearStartedServices();
		row(grid, "Dark").findViewById(R.id.btn_download).performClick();
		assertEquals(app.getString(R.string.toast_error_coin_not_enough), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app()).peekNextStartedService());

		// Pink needs a confirmation whose button1 accepts. Afterwards 40 - 30 = 10 points remain,
		// both on the offer wall and in the activity's count.
		pink.findViewById(R.id.btn_download).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return OfferWall.queryPoints(app) == 10 && main.getPoint() == 10;
			}
		});
		assertEquals(app.getString(R.string.activity_theme_market_status_bought),
				((TextView) row(grid, "Pink").findViewById(R.id.btn_download)).getText().toString());

		// The purchase also asked for the theme's download, which downloadInstallsTheme runs.
		downloadInstallsTheme("pink");
	}

	/** Runs the DownloadService start that the app asked for: the theme's apk lands and is installed. */
	void downloadInstallsTheme(String name) throws Exception {
		// Robolectric only records startService calls, so the recorded DownloadService intent is
		// run here by hand through create and startCommand.
		Intent download = shadowOf(host.app()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// The apk is expected under the easytouch_theme folder of external storage, named after
		// the theme's package.
		File apk = new File(Environment.getExternalStorageDirectory(), "easytouch_theme/com.calbevex.assistivetouch.theme." + name + ".apk");
		// The install activity starts only after the download, so the file's content is read once
		// that activity appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(host.app()).peekNextStartedActivity() != null;
			}
		});
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains(name + " theme"));
		Intent install = host.nextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void themeMarketFallsBackToItsCache() throws Exception {
		final MainActivity online = host.launch(MainActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) online.findViewById(R.id.gv_theme)).getCount() == 3;
			}
		});
		// An unknown THEME_CHANNEL makes the second launch rely on the catalogue cached by the
		// first, and it must still show the three themes.
		metaData("THEME_CHANNEL", "unknown");
		final MainActivity offline = host.launch(MainActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) offline.findViewById(R.id.gv_theme)).getCount() == 3;
			}
		});
	}

	/**
	 * Installs a package com.calbevex.assistivetouch.theme.<name> with the given version code,
	 * labelled with name itself.
	 */
	void installTheme(String name, int versionCode) {
		PackageInfo theme = new PackageInfo();
		theme.packageName = "com.calbevex.assistivetouch.theme." + name;
		theme.versionCode = versionCode;
		theme.applicationInfo = new ApplicationInfo();
		theme.applicationInfo.packageName = theme.packageName;
		theme.applicationInfo.nonLocalizedLabel = name;
		shadowOf(app.getPackageManager()).installPackage(theme);
	}

	@Test
	public void connectivityBringsNewThemeAndThemeUpdateNotices() throws Exception {
		// A seen package whose name merely contains "…theme.blue" does not hide the blue theme.
		config.edit().putString("loaded_theme_package_names", "com.calbevex.assistivetouch.theme.blue2-"
				+ "com.calbevex.assistivetouch.theme.pink-com.calbevex.assistivetouch.theme.dark-").commit();
		// Blue 1 is in use, the server offers blue 2, and no catalogue is cached yet.
		installTheme("blue", 1);
		config.edit().putString("theme_package_name", "com.calbevex.assistivetouch.theme.blue").commit();
		// The connectivity broadcast sets off the theme check. The notice posted under 84939249
		// must open MainActivity.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Notification fresh = waitForNotification(84939249);
		assertEquals(MainActivity.class.getName(), target(fresh).getComponent().getClassName());

		// The update notice's tap downloads the new apk and installs it.
		shadowOf(host.app()).clearStartedServices();
		// contentIntent.send() fires the intent the tap would. Its download is then taken from the
		// recorded services and run.
		waitForNotification(10000).contentIntent.send();
		downloadInstallsTheme("blue");
	}

	@Test
	public void paidThemesAreRememberedByExactName() {
		ThemeLogic logic = ThemeLogic.getInstance(app);
		ThemeBean pink2 = new ThemeBean(9, "com.calbevex.assistivetouch.theme.pink2", 1, "", "", "", "", "", 0, 0, 30, 0, 0, 0);
		ThemeBean pink = new ThemeBean(2, "com.calbevex.assistivetouch.theme.pink", 1, "", "", "", "", "", 0, 0, 30, 0, 0, 0);
		logic.savePaidTheme(app, pink2);
		// pink2 has been saved but pink is not paid, so a match needs the whole package name, not
		// a shared prefix.
		assertFalse(logic.isPaidTheme(app, pink));
		logic.savePaidTheme(app, pink);
		assertTrue(logic.isPaidTheme(app, pink));
	}

	@Test
	public void themeListAppliesAndDeletesThemes() {
		installTheme("blue", 1);
		installTheme("pink", 1);
		ThemeListActivity list = host.launch(ThemeListActivity.class, new Intent());
		AdapterView<?> themes = (AdapterView<?>) list.findViewById(R.id.lv_theme);
		// Two installed themes plus the app itself give three rows, with the app's own package
		// first.
		assertEquals(3, themes.getCount());
		assertEquals(app.getPackageName(), ((PackageInfo) themes.getItemAtPosition(0)).packageName);

		shadowOf(host.app()).clearStartedServices();
		// Choosing row 1 stores its package as theme_package_name and starts EasyTouchService.
		themes.performItemClick(null, 1, 1);
		String chosen = ((PackageInfo) themes.getItemAtPosition(1)).packageName;
		assertEquals(chosen, config.getString("theme_package_name", null));
		assertEquals(EasyTouchService.class.getName(), shadowOf(host.app()).getNextStartedService().getComponent().getClassName());

		// Long-pressing the theme just applied is refused with a toast. Long-pressing another
		// starts ACTION_DELETE on its package: uri.
		themes.getOnItemLongClickListener().onItemLongClick(themes, null, 1, 1);
		assertEquals(app.getString(R.string.toast_error_delete_theme), ShadowToast.getTextOfLatestToast());
		themes.getOnItemLongClickListener().onItemLongClick(themes, null, 2, 2);
		Intent delete = host.nextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + ((PackageInfo) themes.getItemAtPosition(2)).packageName, delete.getDataString());
	}
}
