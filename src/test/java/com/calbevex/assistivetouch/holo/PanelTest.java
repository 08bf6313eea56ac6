/*
 * Starts EasyTouchService through ServiceTestBase and taps the floating panel's own views. It
 * checks the activities started, the toasts shown and the panels switched. A slot's button is
 * chosen by writing its type into config before start(), so the service builds the panel with it.
 * The clean-up tests swap in SystemShadows classes for the system calls that free memory and
 * cache.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The floating panel's main buttons, driven by taps on the running service's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest extends ServiceTestBase {

	@Test
	public void homeAppsAndSystemSettingsOpenTheirScreens() throws Exception {
		// Slot 0 is given type 5 before start, so the service builds slot 0 with it.
		config.edit().putInt("main_panel_0_0", 5).commit();
		start();
		openPanel();
		tap(main(R.id.btn_main_panel_5)); // home
		Intent home = host.nextStartedActivity();
		// Home starts a CATEGORY_HOME intent, and a second later the floating button is visible
		// again.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		host.idleFor(1000);
		assertEquals(View.VISIBLE, button().getVisibility());

		openPanel();
		tap(main(R.id.btn_main_panel_0)); // apps
		assertEquals(AppLauncherActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());

		host.idleFor(1000);
		openPanel();
		// A slow drag that ends without a fling leaves the next long press working.
		long t = SystemClock.uptimeMillis();
		View settings = main(R.id.btn_main_panel_3);
		// The finger moves 30 pixels over 600 ms, too slowly for a fling. The 400 ms of idle shows
		// the gesture started nothing.
		settings.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		settings.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 40, 10, 0));
		settings.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 40, 10, 0));
		host.idleFor(400);
		assertNull(host.nextStartedActivity());
		longPress(settings); // settings, long press
		// The long press opens the system Settings screen.
		assertEquals(android.provider.Settings.ACTION_SETTINGS, host.nextStartedActivity().getAction());
	}

	@Test
	public void favouritesAndSettingsButtonsSwitchPanels() throws Exception {
		// The panels are built on the main thread, so they are there once it has run; a worker
		// thread would still wait for the app's assets, which the test holds.
		synchronized (host.app().getAssets()) {
			// While the test holds the assets lock, services() must already return a service with
			// both the settings and favourites panels built.
			service = host.services();
			assertTrue(service.panels.containsKey(R.id.lay_setting) && service.panels.containsKey(R.id.lay_favor));
		}
		start();
		openPanel();
		tap(main(R.id.btn_main_panel_7)); // favourites
		host.idleFor(1000);
		// Favourites shows lay_favor and hides lay_main_custom; its back button brings
		// lay_main_custom back.
		assertEquals(View.VISIBLE, service.floatingDialog.findViewById(R.id.lay_favor).getVisibility());
		assertEquals(View.GONE, service.floatingDialog.findViewById(R.id.lay_main_custom).getVisibility());

		service.floatingDialog.findViewById(R.id.btn_back_favor).performClick();
		host.idleFor(1000);
		assertEquals(View.VISIBLE, service.floatingDialog.findViewById(R.id.lay_main_custom).getVisibility());

		tap(main(R.id.btn_main_panel_3)); // settings
		host.idleFor(1000);
		assertEquals(View.VISIBLE, service.floatingDialog.findViewById(R.id.lay_setting).getVisibility());
	}

	@Test
	@Config(shadows = SystemShadows.MemoryFreeing.class)
	public void cleanRamKillsBackgroundAppsAndToastsTheAmount() throws Exception {
		// The music package is installed and listed as the only running process, so it is the one
		// cleaning can target.
		host.installApp("com.example.music", "Music");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.music",
				1234, new String[] { "com.example.music" });
		ActivityManager am = (ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process));
		start();
		openPanel();
		tap(main(R.id.btn_second_panel_8));
		// The clean kills that package in the background and toasts the amount freed under the
		// MemoryFreeing shadow.
		assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
		assertEquals(host.app().getString(R.string.cleaned_ram_n, "52.43 MB"), ShadowToast.getTextOfLatestToast());

		// A second clean straight after toasts error_clean_memory_cleanly instead of an amount.
		tap(main(R.id.btn_second_panel_8));
		assertEquals(host.app().getString(R.string.error_clean_memory_cleanly), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = SystemShadows.CacheFreeing.class)
	public void cleanCacheToastsItsResult() throws Exception {
		config.edit().putInt("main_panel_0_0", 9).commit();
		start();
		openPanel();
		tap(main(R.id.btn_main_panel_0));
		// The wait ends once more than one toast has been shown, and the last one must be the
		// cache-cleaned message.
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 1;
			}
		});
		assertEquals(host.app().getString(R.string.succees_clean_cache), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeAndBatteryShowTheirValuesAndTheTimeAppOpens() throws Exception {
		// Type 12 in slot 0 makes that slot show the battery level.
		config.edit().putInt("main_panel_0_0", 12).commit();
		start();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
		host.app().sendBroadcast(battery);
		host.idle();
		openPanel();
		// Level 45 of scale 50 is 45 * 100 / 50, so the slot reads 90%.
		assertEquals("90%", ((TextView) main(R.id.btn_main_panel_0)).getText().toString());
		TextView time = (TextView) main(R.id.btn_second_panel_1);
		// The time button shows two digits, a colon and two more digits.
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));

		// Without a chosen app, the time button asks for one.
		tap(time);
		// With no time_app_package_name stored, the tap starts AppChooseActivity with request
		// 1002.
		Intent choose = host.nextStartedActivity();
		assertEquals(AppChooseActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(1002, choose.getIntExtra("request", 0));

		host.installApp("com.example.clock", "Clock");
		// Once Clock is installed and stored as the time app, the tap launches its package instead
		// of the chooser.
		config.edit().putString("time_app_package_name", "com.example.clock").commit();
		host.idleFor(1000);
		openPanel();
		// The app opens once the panel's close animation is over.
		assertFalse(panelShownAtLaunch(time));
		assertEquals("com.example.clock", host.nextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void localeChangeRestartsTheService() throws Exception {
		EasyTouchService first = start();
		host.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		host.idle();
		// After the locale broadcast, services() returns a new instance. The first one's floating
		// view is no longer among the windows, so the old panel does not stay on screen.
		EasyTouchService second = host.services();
		assertNotNull(second);
		assertFalse(first == second);
		assertFalse(host.windows().contains(first.floatingDialog.getParent()));
	}
}
