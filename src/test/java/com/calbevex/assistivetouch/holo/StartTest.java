/*
 * Robolectric tests that run the app through a Host helper: startup of the touch service, the
 * launcher's tabs, control-panel settings, the theme grid and the floating button's gestures. Each
 * test shares the "config" preferences with the app. A value written there before a launch steers
 * the app, and values the UI stores are read back there. Queued work and animations must finish
 * before an assertion, so host.idle, idleFor and waitFor run between an action and its check.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.calbevex.assistivetouch.Host;
import com.calbevex.assistivetouch.ui.FloatImageButton;

import backend.Backend;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own Host and
	 * application.
	 */
	private final Host host = new Host();
	/**
	 * The UI's choices are asserted through this object, so the file name and mode must match what
	 * the app writes.
	 */
	private final SharedPreferences config = host.app().getSharedPreferences("config", Context.MODE_PRIVATE);

	/**
	 * This returns the first FloatImageButton among the host's windows, or null if none has been
	 * added yet. Callers use the result without a null check, so the service must already be
	 * running.
	 */
	private FloatImageButton button() {
		for (View view : host.windows()) {
			if (view instanceof FloatImageButton) {
				return (FloatImageButton) view;
			}
		}
		return null;
	}

	/**
	 * Visibility is checked on the window that holds floatingDialog, which is the dialog view's
	 * parent, not on the dialog view itself.
	 */
	private View panelWindow(EasyTouchService service) {
		return (View) service.floatingDialog.getParent();
	}

	@Test
	public void applicationStartsTheServiceOnlyWhenEnabled() {
		// Earlier starts are cleared so that getNextStartedService sees only what the following
		// onCreate calls queue.
		shadowOf(host.app()).clearStartedServices();
		config.edit().putBoolean("assistant_touch_enable", false).commit();
		// onCreate is called again by hand so that startup runs once more with the flag just
		// committed.
		host.app().onCreate();
		// A null result means the disabled flag kept onCreate from queuing any service intent.
		assertNull(shadowOf(host.app()).getNextStartedService());

		config.edit().putBoolean("assistant_touch_enable", true).commit();
		host.app().onCreate();
		assertEquals(EasyTouchService.class.getName(),
				shadowOf(host.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void launcherShowsTheThemeTabOnlyWhereOffersAreEnabled() throws Exception {
		MainActivity main = (MainActivity) host.launchLauncher();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_control_panel).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_theme).getVisibility());
		// Launching the launcher also leaves the touch service running.
		assertNotNull(host.services());

		Host other = new Host();
		// The app's package info is changed in place, so later reads of its meta-data see the
		// channel value put in on the next line.
		PackageInfo info = shadowOf(host.app().getPackageManager()).getInternalMutablePackageInfo(host.app().getPackageName());
		info.applicationInfo.metaData.putString("UMENG_CHANNEL", "360");
		// Online, the launcher asks whether the market passed it and waits for the answer only.
		Backend.start();
		ActivityController<MainActivity> asking = Robolectric.buildActivity(MainActivity.class, new Intent());
		// Timing create() checks that the launcher stays well under three seconds while waiting
		// for the answer.
		long start = System.currentTimeMillis();
		asking.create();
		assertTrue(System.currentTimeMillis() - start < 3000);
		assertEquals(View.VISIBLE, asking.get().findViewById(R.id.tab_theme).getVisibility());
		// The stored "is_market_pass" value is removed so the next launch cannot begin from what
		// the first launch left there.
		config.edit().remove("is_market_pass").commit();

		// Neither an active network nor a mobile network is left. With the channel still set, the
		// launch below must hide the theme tab and the coins layout but keep the control panel.
		ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		MainActivity gated = other.launch(MainActivity.class, new Intent());
		assertEquals(View.VISIBLE, gated.findViewById(R.id.tab_control_panel).getVisibility());
		assertEquals(View.GONE, gated.findViewById(R.id.tab_theme).getVisibility());
		assertEquals(View.GONE, gated.findViewById(R.id.lay_my_coins).getVisibility());
	}

	@Test
	public void controlPanelSettingsReachTheRunningService() throws Exception {
		MainActivity main = (MainActivity) host.launchLauncher();
		final EasyTouchService service = host.services();

		((RadioButton) main.findViewById(R.id.rb_quick)).setChecked(true);
		host.idle();
		assertEquals(160, config.getInt("anim_duation", 0));
		assertEquals(160, service.appearAnim[0][0].getDuration());

		SeekBar alpha = (SeekBar) main.findViewById(R.id.sb_alpha);
		// Each listener is called directly with fromUser true, then onStopTrackingTouch, as at the
		// end of a real drag.
		shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 100, true);
		shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
		SeekBar size = (SeekBar) main.findViewById(R.id.sb_size);
		shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 10, true);
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		host.idle();

		assertEquals(100, config.getInt("alpha", 0));
		assertEquals(10, config.getInt("size", 0));
		FloatImageButton button = button();
		// The expected alpha of 155 equals 255 minus the alpha progress of 100.
		assertEquals(155, button.getBackground().getAlpha());
		// The expected width is half the button dimension plus the size progress of 10.
		int half = main.getResources().getDimensionPixelSize(R.dimen.size_float_button) / 2;
		assertEquals(half + 10, button.getLayoutParams().width);
	}

	@Test
	public void myThemesDrawerListsDefaultThemeAndStoresTheChoice() throws Exception {
		// A package with a label is installed. The grid must list it after the default theme, so
		// the count is 2.
		PackageInfo theme = new PackageInfo();
		theme.packageName = "com.calbevex.assistivetouch.theme.blue";
		theme.applicationInfo = new ApplicationInfo();
		theme.applicationInfo.packageName = theme.packageName;
		theme.applicationInfo.nonLocalizedLabel = "Blue theme";
		shadowOf(host.app().getPackageManager()).installPackage(theme);

		MainActivity main = (MainActivity) host.launchLauncher();
		host.services();
		GridView grid = (GridView) main.findViewById(R.id.gv_my_themes);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals(main.getString(R.string.default_theme), Host.visibleTexts(first).get(0));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_selected_indicator).getVisibility());

		// The item at position 1, with id 1, is the installed theme. Clicking it must store that
		// package name and move the adapter's selection to index 1.
		grid.performItemClick(null, 1, 1);
		host.services();
		assertEquals(theme.packageName, config.getString("theme_package_name", null));
		assertEquals(1, ((MainActivity.Adapter) grid.getAdapter()).getSelectedIndex());
	}

	@Test
	public void floatingButtonSnapsOpensThePanelAndCloses() throws Exception {
		// The position is stored before the service starts, so the button must open at x 200, y
		// 300.
		config.edit().putInt("float_button_x", 200).putInt("float_button_y", 300).commit();
		final EasyTouchService service = host.services();
		final FloatImageButton button = button();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
		assertEquals(200, params.x);
		assertEquals(300, params.y);

		// A rotation snaps the button from where it stands to the nearest edge, the right one.
		service.onConfigurationChanged(new Configuration());
		// The snap is animated, so the test polls until the stored x leaves 200. The settled value
		// is 260, and y stays 300.
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return config.getInt("float_button_x", 200) != 200;
			}
		});
		assertEquals(260, config.getInt("float_button_x", 0));
		assertEquals(300, config.getInt("float_button_y", 0));

		// Drag towards the left edge and let go: the button slides to the edge and stays there.
		long t = SystemClock.uptimeMillis();
		// The finger starts at x 230 and moves left to 70 with almost no vertical change, then
		// lifts at 70.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 230, 360, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 362, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 70, 365, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 70, 365, 0));
		// The test waits until the stored x reaches the left edge, zero or below, and then checks
		// the live layout x too.
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return config.getInt("float_button_x", 200) <= 0;
			}
		});
		assertTrue(((WindowManager.LayoutParams) button.getLayoutParams()).x <= 0);

		// A tap opens the panel in place of the button.
		host.waitFor(new Callable<Boolean>() {
			// The tap is held back until the service's panels list has at least four entries.
			public Boolean call() {
				return service.panels.size() >= 4;
			}
		});
		t = SystemClock.uptimeMillis();
		// Down and up come at the same point 50 ms apart with no move in between, so they form a
		// tap, not a drag.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 300, 0));
		// Waiting 400 ms lets the opening run before the panel and button visibilities are
		// checked.
		host.idleFor(400);
		assertEquals(View.VISIBLE, panelWindow(service).getVisibility());
		assertEquals(View.GONE, button.getVisibility());

		// A tap outside the panel closes it and brings the button back.
		panelWindow(service).performClick();
		// Closing is given 1000 ms before the panel is checked as gone and the button as visible
		// again.
		host.idleFor(1000);
		assertEquals(View.GONE, panelWindow(service).getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());

		// Stopping the service takes both of its windows away.
		host.stopTouchService();
		// After the service stops, neither the button nor the panel's window may remain among the
		// host's windows.
		assertFalse(host.windows().contains(button));
		assertFalse(host.windows().contains(panelWindow(service)));
	}
}
