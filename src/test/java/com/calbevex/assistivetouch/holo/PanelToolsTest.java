/*
 * Drives the running floating service's panel and checks each tool against what it changes. The
 * settings tiles are checked against Wi-Fi, Bluetooth, rotation, flashlight, airplane mode, sync,
 * ringer, brightness, timeout and volumes. Favourite slots are checked against the stored config
 * and started activities, and gestures and notification hiding against the floating button's
 * visibility. The app drawer and recent tasks window are checked against their lists and launches.
 * Every helper that reads service needs start() first, and config is written before the step that
 * is meant to read it.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.assistivetouch.bean.Favor;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.ui.WindowView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings panel's toggles and sub-panels, favourites, gestures, the notification bar, the app
 * drawer and the recent tasks window, on the running service.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelToolsTest extends ServiceTestBase {

	/**
	 * Searches inside the service's floating dialog, so it works only after start() has set
	 * service.
	 */
	View view(int id) {
		return service.floatingDialog.findViewById(id);
	}

	/**
	 * Writes each type into setting_1, setting_2 and so on in argument order, so showSettings(8,
	 * 12) makes btn_setting_1 the ringer tile and btn_setting_2 the screen light tile. The config
	 * is written before the service is started, and the service is started only when none is
	 * running yet, so calling this after start() reuses the running one. It then opens the panel,
	 * taps main button 3 and checks that the settings layer shows.
	 */
	void showSettings(int... types) throws Exception {
		for (int i = 0; i < types.length; i++) {
			config.edit().putInt("setting_" + (i + 1), types[i]).commit();
		}
		if (service == null) {
			start();
		}
		openPanel();
		tap(main(R.id.btn_main_panel_3));
		host.idleFor(1000);
		assertEquals(View.VISIBLE, view(R.id.lay_setting).getVisibility());
	}

	void closePanel() {
		window().performClick();
		host.idleFor(1000);
	}

	/**
	 * With the camera preview made to fail by SystemShadows.PreviewFailing, turning the flashlight
	 * on must still release the camera it opened and leave the flashlight reported off.
	 */
	@Test
	@Config(shadows = SystemShadows.PreviewFailing.class)
	public void flashlightGivesBackACameraThatWillNotPreview() throws Exception {
		// Same order as in togglesChangeTheSystemAndShowIt, so btn_setting_6 is the flashlight
		// tile in both tests.
		showSettings(6, 5, 4, 7, 2, 3, 9, 13);
		view(R.id.btn_setting_6).performClick();
		assertTrue(SystemShadows.PreviewFailing.last.isReleased());
		assertFalse(AssistiveTouchLogic.getInstance().isFlashlightEnable(host.app()));
	}

	@Test
	public void togglesChangeTheSystemAndShowIt() throws Exception {
		Context context = host.app();
		showSettings(6, 5, 4, 7, 2, 3, 9, 13);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		view(R.id.btn_setting_1).performClick();
		// The tile's selected state must equal whether Wi-Fi is now on, whichever state the host
		// started in.
		assertEquals(view(R.id.btn_setting_1).isSelected(), wifi.isWifiEnabled());

		// Mobile data and GPS have no switch for apps on this host's Android version; only the
		// tiles follow.
		for (int id : new int[] { R.id.btn_setting_2, R.id.btn_setting_4 }) {
			boolean selected = view(id).isSelected();
			view(id).performClick();
			assertEquals(!selected, view(id).isSelected());
		}

		// Two rounds click each tile twice, so every toggle is checked in both directions whatever
		// its starting state was.
		for (int round = 0; round < 2; round++) {
			view(R.id.btn_setting_3).performClick();
			assertEquals(view(R.id.btn_setting_3).isSelected(), BluetoothAdapter.getDefaultAdapter().isEnabled());
			view(R.id.btn_setting_5).performClick();
			assertEquals(view(R.id.btn_setting_5).isSelected(),
					Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
			view(R.id.btn_setting_6).performClick();
			assertEquals(view(R.id.btn_setting_6).isSelected(), AssistiveTouchLogic.getInstance().isFlashlightEnable(context));
			view(R.id.btn_setting_7).performClick();
			assertEquals(view(R.id.btn_setting_7).isSelected(), AssistiveTouchLogic.getInstance().isAirPlaneModeEnable(context));
			view(R.id.btn_setting_8).performClick();
			assertEquals(view(R.id.btn_setting_8).isSelected(), ContentResolver.getMasterSyncAutomatically());
		}
	}

	@Test
	public void ringerCyclesAndScreenLightOpens() throws Exception {
		showSettings(8, 12);
		AudioManager audio = (AudioManager) host.app().getSystemService(Context.AUDIO_SERVICE);
		TextView ringer = (TextView) view(R.id.btn_setting_1);
		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		int[] labels = { R.string.vibration, R.string.silent, R.string.normal };
		// The ringer starts in normal mode, and each click moves it on through vibrate, silent and
		// normal. Three clicks therefore come back to normal, and the tile's label must follow
		// each mode.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		for (int i = 0; i < modes.length; i++) {
			ringer.performClick();
			assertEquals(modes[i], audio.getRingerMode());
			assertEquals(host.app().getString(labels[i]), ringer.getText().toString());
		}
		view(R.id.btn_setting_2).performClick();
		assertEquals(ScreenLightActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void brightnessAndVolumeSubPanelsSetTheSystem() throws Exception {
		showSettings(1, 10);
		Context context = host.app();
		view(R.id.btn_setting_1).performClick();
		host.idleFor(1000);
		assertEquals(View.VISIBLE, view(R.id.lay_screen_lightness).getVisibility());

		((CheckBox) view(R.id.cb_auto_screen_lightness)).setChecked(true);
		assertTrue(AssistiveTouchLogic.getInstance().isAutoBrightnessEnable(context));
		assertEquals(View.INVISIBLE, view(R.id.sb_screen_lightness).getVisibility());
		((CheckBox) view(R.id.cb_auto_screen_lightness)).setChecked(false);

		SeekBar brightness = (SeekBar) view(R.id.sb_screen_lightness);
		// setProgress does not call onStopTrackingTouch, so the test calls it itself. Progress 10
		// must give a system brightness of 30 and start ScreenBrightUpdateActivity.
		brightness.setProgress(10);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertEquals(30, AssistiveTouchLogic.getInstance().getScreenBrightness(context));
		assertEquals(ScreenBrightUpdateActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());

		SeekBar timeout = (SeekBar) view(R.id.sb_screen_timeout);
		// The timeout reacts to onProgressChanged with fromUser true: progress 3 must store 120000
		// ms and show it as 2 minutes.
		shadowOf(timeout).getOnSeekBarChangeListener().onProgressChanged(timeout, 3, true);
		assertEquals(120000, AssistiveTouchLogic.getInstance().getScreentimeout(context));
		assertEquals(context.getString(R.string.screen_timeout_minutes, 2),
				((TextView) view(R.id.tv_screen_timeout)).getText().toString());

		// The brightness layer is closed with its back button before the volume tile,
		// btn_setting_2, is opened.
		view(R.id.btn_back_screen_lightness).performClick();
		host.idleFor(1000);
		view(R.id.btn_setting_2).performClick();
		host.idleFor(1000);
		assertEquals(View.VISIBLE, view(R.id.lay_volumn).getVisibility());
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int[] bars = { R.id.sb_volumn_media, R.id.sb_volumn_ringer, R.id.sb_volumn_system, R.id.sb_volumn_notification };
		int[] streams = { AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
				AudioManager.STREAM_NOTIFICATION };
		// Bar i is set to 2 + i and released, so the media, ring, system and notification volumes
		// must read 2, 3, 4 and 5.
		for (int i = 0; i < bars.length; i++) {
			SeekBar bar = (SeekBar) view(bars[i]);
			bar.setProgress(2 + i);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			assertEquals(2 + i, audio.getStreamVolume(streams[i]));
		}
	}

	@Test
	public void favouriteSlotIsChosenLaunchedAndCleared() throws Exception {
		host.installApp("com.example.mail", "Mail");
		start();
		openPanel();
		tap(main(R.id.btn_main_panel_7));
		host.idleFor(1000);
		// Tapping the empty slot 1 starts AppChooseActivity with request 1001 and index 1, the
		// slot counted from 1.
		view(R.id.btn_app_1).performClick();
		Intent choose = host.nextStartedActivity();
		assertEquals(AppChooseActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(1001, choose.getIntExtra("request", 0));
		assertEquals(1, choose.getIntExtra("index", 0));
		host.idleFor(1000);

		AppChooseActivity chooser = host.launch(AppChooseActivity.class, choose);
		AdapterView<?> list = (AdapterView<?>) chooser.findViewById(R.id.lv_app);
		// Mail's row is found by package name because its position in the list is not fixed;
		// position stays -1 if Mail is absent.
		int position = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("com.example.mail".equals(((android.content.pm.ApplicationInfo) list.getItemAtPosition(i)).packageName)) {
				position = i;
			}
		}
		// Picking the row must store the package under favor_1 and finish the chooser. It must
		// also bring the panel back on the favourites layer, with the slot's tag holding a Favor
		// for Mail.
		list.performItemClick(null, position, position);
		host.idleFor(1000);
		assertEquals("com.example.mail", config.getString("favor_1", null));
		assertTrue(chooser.isFinishing());
		// The panel opens again on the favourites, with the slot filled.
		assertEquals(View.VISIBLE, window().getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lay_favor).getVisibility());
		assertEquals("com.example.mail", ((Favor) view(R.id.btn_app_1).getTag()).packageName);

		// The panel must already be hidden at the moment the favourite app is started.
		assertFalse(panelShownAtLaunch(view(R.id.btn_app_1)));
		assertEquals("com.example.mail", host.nextStartedActivity().getComponent().getPackageName());

		host.idleFor(1000);
		openPanel();
		tap(main(R.id.btn_main_panel_7));
		host.idleFor(1000);
		// A long click clears the slot by storing an empty string under favor_1, so the key stays
		// present.
		view(R.id.btn_app_1).performLongClick();
		assertEquals("", config.getString("favor_1", null));
	}

	@Test
	public void gesturesRunTheirStoredActions() throws Exception {
		start();
		// With no click_action_2 stored, a double tap opens the recent tasks window and hides the
		// floating button.
		doubleTap(button()); // default: recent tasks
		assertEquals(View.VISIBLE, recentTasksWindow().getVisibility());
		assertEquals(View.GONE, button().getVisibility());
		recentTasksWindow().performClick();

		// Action 6 on a single tap opens the app drawer, and action 5 on a double tap asks for
		// device admin. The keys take effect although they are written after the service has
		// started.
		config.edit().putInt("click_action_1", 6).putInt("click_action_2", 5).commit();
		tap(button());
		assertEquals(AppLauncherActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
		doubleTap(button());
		assertEquals(DeviceAdminAddActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hidesToTheNotificationBarAndComesBack() throws Exception {
		start();
		// By default a long press hides the button into a foreground notification. Its id is the
		// easy_touch_in_here string resource id, and its vibration pattern is no wait, then 75 ms.
		longPress(button()); // default: hide to the notification bar
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.string.easy_touch_in_here, shadowOf(service).getLastForegroundNotificationId());
		assertArrayEquals(new long[] { 0, 75 }, notification.vibrate);
		assertEquals(View.GONE, button().getVisibility());

		// Sending the notification's content intent brings the button back and changes the
		// foreground notification's id to 10001.
		notification.contentIntent.send();
		host.idle();
		assertEquals(View.VISIBLE, button().getVisibility());
		assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());

		// With hide_when_screen_off set, screen off hides the button within 300 ms, and
		// USER_PRESENT shows it again.
		config.edit().putBoolean("hide_when_screen_off", true).commit();
		host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.idleFor(300);
		assertEquals(View.GONE, button().getVisibility());
		host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.idle();
		assertEquals(View.VISIBLE, button().getVisibility());
	}

	/**
	 * Returns whether any entry in the service's static app list has exactly this label.
	 */
	boolean listed(String label) {
		for (AppLauncher appLauncher : EasyTouchService.appLaunchers) {
			if (appLauncher.label.equals(label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void appDrawerFiltersLaunchesAndHidesApps() throws Exception {
		host.installApp("com.example.mail", "Mail");
		host.installApp("com.example.chat", "微信");
		start();
		AppLauncherActivity drawer = host.launch(AppLauncherActivity.class, new Intent());
		AdapterView<?> grid = (AdapterView<?>) drawer.findViewById(R.id.gv_app);
		// Three entries: Mail, 微信 and this app.
		assertEquals(3, grid.getCount()); // with this app itself

		((EditText) drawer.findViewById(R.id.et_search_app)).setText("weixin");
		assertEquals(1, grid.getCount());
		((EditText) drawer.findViewById(R.id.et_search_app)).setText("MAI");
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
				host.nextStartedActivity().getComponent());
		assertTrue(drawer.isFinishing());

		// Hiding an app takes it out of the service's list.
		ActivityController<AppLauncherChooseActivity> controller = Robolectric.buildActivity(AppLauncherChooseActivity.class).setup();
		AppLauncherChooseActivity hide = controller.get();
		AdapterView<?> all = (AdapterView<?>) hide.findViewById(R.id.gv_app);
		for (int i = 0; i < all.getCount(); i++) {
			if ("com.example.mail".equals(((AppLauncher) all.getItemAtPosition(i)).resolveInfo.activityInfo.packageName)) {
				all.performItemClick(null, i, i);
			}
		}
		controller.pause();
		// The wait also needs isLoadedApps, so a list the service has not yet marked loaded is not
		// judged.
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EasyTouchService.isLoadedApps && !listed("Mail");
			}
		});
		assertTrue(listed("微信"));

		// A PACKAGE_ADDED broadcast for a newly installed app must lead the service to reload its
		// list with Maps in it.
		host.installApp("com.example.maps", "Maps");
		host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EasyTouchService.isLoadedApps && listed("Maps");
			}
		});
	}

	@Test
	public void recentTasksWindowListsLaunchesAndCloses() throws Exception {
		// A home-screen task comes before Mail among the recent tasks, and the grid must leave it
		// out and list Mail alone.
		ActivityManager.RecentTaskInfo home = new ActivityManager.RecentTaskInfo();
		home.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setComponent(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
		mailIsARecentTask(home);
		start();

		doubleTap(button());
		AdapterView<?> grid = (AdapterView<?>) recentTasksWindow().findViewById(R.id.gv_recent_task);
		assertEquals(1, grid.getCount());
		assertEquals("Mail", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());
		// The first window is kept so that it can be checked after it closes and a second one
		// opens.
		WindowView window = recentTasksWindow();
		grid.performItemClick(null, 0, 0);
		assertEquals("com.example.mail", host.nextStartedActivity().getComponent().getPackageName());
		assertEquals(View.GONE, window.getVisibility());
		assertEquals(View.VISIBLE, button().getVisibility());

		// A second double tap opens a new window, and the back key closes it and restores the
		// button.
		doubleTap(button());
		WindowView second = recentTasksWindow();
		assertEquals(View.VISIBLE, second.getVisibility());
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, second.getVisibility());
		assertEquals(View.VISIBLE, button().getVisibility());
		// Closed windows are taken off the screen.
		assertFalse(host.windows().contains(window));
		assertFalse(host.windows().contains(second));
	}
}
