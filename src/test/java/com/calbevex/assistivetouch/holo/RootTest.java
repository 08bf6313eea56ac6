/*
 * Runs the service's root tools through su and reads what they did from log files. The key
 * executor writes app_process.log in the app's files directory, and service.log and su.deny sit in
 * the directory named by DEVICE_LOG_DIR. The helpers wait on those logs and on the latest toast
 * rather than assert at once, because the jobs finish some time after the tap. Config is written
 * before start() or before the tap whose behaviour it sets.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs that run as root through the device's su, whose stand-ins are in stubs/bin.
 */
@RunWith(RobolectricTestRunner.class)
public class RootTest extends ServiceTestBase {

	/**
	 * Read from the DEVICE_LOG_DIR environment variable and created by the constructor, so that
	 * tests can put su.deny there or read service.log.
	 */
	final File deviceLog = new File(System.getenv("DEVICE_LOG_DIR"));

	public RootTest() {
		deviceLog.mkdirs();
	}

	/**
	 * Returns the executor's log, or an empty string when it has not run yet, so a wait can begin
	 * before the file exists.
	 */
	String executorLog() throws Exception {
		File log = new File(host.app().getFilesDir(), "app_process.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * The appended newline makes the text end a line, so waiting for "2 26" is not satisfied by a
	 * line "2 26 3".
	 */
	void waitForExecutor(final String line) throws Exception {
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return executorLog().contains(line + "\n");
			}
		});
	}

	/**
	 * Compares against the latest toast only, so a toast with other text shown later hides a
	 * match.
	 */
	void waitForToast(final int text) throws Exception {
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.app().getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void executorAssetsAreCopiedAndKeysReachIt() throws Exception {
		start();
		final File files = host.app().getFilesDir();
		// Both asset files must be copied into the files directory with some content, and
		// admob.jar must mention admob_jb.jar.
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(files, "admob_p.apk").length() > 0 && new File(files, "admob.jar").length() > 0;
			}
		});
		assertTrue(new String(Files.readAllBytes(new File(files, "admob.jar").toPath()), StandardCharsets.UTF_8)
				.contains("admob_jb.jar"));

		openPanel();
		// Back and menu each add one line to the executor log, and the log's first line names the
		// KeyExecutor class that runs them.
		tap(main(R.id.btn_second_panel_7)); // back
		waitForExecutor("1 4");
		assertTrue(executorLog().startsWith("run com.calbevex.common.keyexecutor.KeyExecutor\n"));
		tap(main(R.id.btn_second_panel_3)); // menu
		waitForExecutor("1 82");
		host.idleFor(1000);
		openPanel();
		longPress(main(R.id.btn_main_panel_1)); // lock, long press: power
		waitForExecutor("2 26");
	}

	@Test
	public void lockScreenThroughDeviceAdminOrRoot() throws Exception {
		start();
		DevicePolicyManager dpm = (DevicePolicyManager) host.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		KeyguardManager keyguard = (KeyguardManager) host.app().getSystemService(Context.KEYGUARD_SERVICE);
		ComponentName admin = new ComponentName(host.app(), LockScreenAdmin.class);

		// With no active admin, the lock button starts DeviceAdminAddActivity. That activity asks
		// the system to add LockScreenAdmin, giving the app's explanation.
		openPanel();
		tap(main(R.id.btn_main_panel_1));
		Intent ask = host.nextStartedActivity();
		assertEquals(DeviceAdminAddActivity.class.getName(), ask.getComponent().getClassName());
		DeviceAdminAddActivity adding = host.launch(DeviceAdminAddActivity.class, ask);
		Intent request = shadowOf(adding).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(host.app().getString(R.string.activity_device_admin_reason),
				request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

		// The user grants it: the screen is locked from the explanation that follows.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(adding).receiveResult(request, Activity.RESULT_OK, null);
		Intent explain = host.nextStartedActivity();
		assertTrue(explain.getBooleanExtra("lock_now", false));
		HowToUninstallActivity howTo = host.launch(HowToUninstallActivity.class, explain);
		assertFalse(keyguard.isKeyguardLocked());
		howTo.findViewById(R.id.btn_ok).performClick();
		assertTrue(keyguard.isKeyguardLocked());

		// With the admin already active, the lock button locks the screen at once.
		shadowOf(keyguard).setKeyguardLocked(false);
		host.idleFor(1000);
		openPanel();
		tap(main(R.id.btn_main_panel_1));
		assertTrue(keyguard.isKeyguardLocked());

		// lock_screen_type 2, the value SettingsTest stores for the root option, makes locking go
		// through the power-key executor instead.
		config.edit().putInt("lock_screen_type", 2).commit();
		host.idleFor(1000);
		openPanel();
		tap(main(R.id.btn_main_panel_1));
		waitForExecutor("run com.calbevex.common.powerkeyexecutor.KeyExecutor");
	}

	@Test
	public void screenshotFailureIsToastedAndGuided() throws Exception {
		// A zero delay makes the shot start right at the tap, and it is stored before start().
		config.edit().putInt("screenshot_delay", 0).commit();
		start();
		// While su.deny exists the su call is refused. That must show the root-permission toast
		// and then start ScreenshotGuideActivity. The finally block deletes the file so the later
		// steps get root again.
		File deny = new File(deviceLog, "su.deny");
		deny.createNewFile();
		try {
			openPanel();
			tap(main(R.id.btn_second_panel_5));
			waitForToast(R.string.toast_error_root_grant_permission);
			// The guide to the key-combination modes follows the refusal.
			Intent guideIntent = host.nextStartedActivity();
			assertEquals(ScreenshotGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
			ScreenshotGuideActivity guide = host.launch(ScreenshotGuideActivity.class, guideIntent);
			// The dialog's positive button must finish the guide.
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
			assertTrue(guide.isFinishing());
		} finally {
			deny.delete();
		}

		// A directory path below a plain file cannot be created. The shot then fails with the
		// screenshot error toast and, unlike the refusal above, starts no guide.
		File notADir = new File(host.app().getCacheDir(), "file");
		notADir.createNewFile();
		config.edit().putString("screenshot_dir", new File(notADir, "shots").getPath()).commit();
		host.idleFor(1000);
		openPanel();
		tap(main(R.id.btn_second_panel_5));
		waitForToast(R.string.toast_error_screenshot);
		assertNull(host.nextStartedActivity());
	}

	@Test
	public void keyChordScreenshotsWaitForTheDelay() throws Exception {
		// Mode 1 with a 3000 ms delay starts the executor at the tap, but its key line must not be
		// logged before the delay has passed.
		config.edit().putInt("screenshot_mode", 1).putInt("screenshot_delay", 3000).commit();
		start();
		openPanel();
		tap(main(R.id.btn_second_panel_5));
		waitForExecutor("run com.calbevex.common.keyexecutor.KeyExecutor");
		// After 2000 ms of looper time and a short real wait nothing may have arrived. One more
		// second takes the total past 3000 ms, and the line must then appear.
		host.idleFor(2000);
		SystemClock.sleep(300);
		assertFalse(executorLog().contains("2 26 3\n"));
		host.idleFor(1000);
		waitForExecutor("2 26 3");

		// Mode 2 must log a different key line after the same delay.
		config.edit().putInt("screenshot_mode", 2).commit();
		openPanel();
		tap(main(R.id.btn_second_panel_5));
		host.idleFor(3000);
		waitForExecutor("2 26 25");
	}

	@Test
	public void screenshotSettingsAreStored() throws Exception {
		ScreentshotSetting screen = host.launch(ScreentshotSetting.class, new Intent());
		((Spinner) screen.findViewById(R.id.sp_screenshot_mode)).setSelection(2);
		((Spinner) screen.findViewById(R.id.sp_screenshot_delay)).setSelection(3);
		host.idle();
		assertEquals(2, config.getInt("screenshot_mode", 0));
		assertEquals(10000, config.getInt("screenshot_delay", 0));

		((EditText) screen.findViewById(R.id.tv_dir)).setText("Shots");
		screen.findViewById(R.id.btn_done).performClick();
		File shots = new File(Environment.getExternalStorageDirectory(), "Shots");
		assertEquals(shots.getPath(), config.getString("screenshot_dir", null));
		assertTrue(shots.isDirectory());
		assertEquals(host.app().getString(R.string.toast_success_save_dir), ShadowToast.getTextOfLatestToast());

		// A plain file named "plain" makes plain/Shots impossible to create. The error toast
		// shows, and the stored directory stays the previous one.
		new File(Environment.getExternalStorageDirectory(), "plain").createNewFile();
		((EditText) screen.findViewById(R.id.tv_dir)).setText("plain/Shots");
		screen.findViewById(R.id.btn_done).performClick();
		assertEquals(host.app().getString(R.string.toast_error_save_dir), ShadowToast.getTextOfLatestToast());
		assertEquals(shots.getPath(), config.getString("screenshot_dir", null));

		screen.findViewById(R.id.btn_navigation_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void previewAsksWhetherTheShotIsRight() throws Exception {
		File dir = new File(host.app().getCacheDir(), "shots");
		config.edit().putInt("screenshot_delay", 0).putString("screenshot_dir", dir.getPath()).commit();
		start();
		openPanel();
		tap(main(R.id.btn_second_panel_5));
		waitForToast(R.string.toast_success_screenshot);
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		// The file name is the date and time as digits joined by dashes, ending in .png.
		assertTrue(shots[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.png"));

		// The notice's tap opens the app's own preview of the new file.
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The success notice has id 823, and its content intent opens ScreenshotPreviewActivity
		// with the new file's path.
		shadowOf(nm).getNotification(823).contentIntent.send();
		Intent intent = host.nextStartedActivity();
		assertEquals(ScreenshotPreviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(shots[0].getPath(), intent.getStringExtra("screenshot_filepath"));

		ScreenshotPreviewActivity preview = host.launch(ScreenshotPreviewActivity.class, intent);
		ImageView image = (ImageView) preview.findViewById(R.id.iv_screenshot_preview);
		assertNotNull(image.getDrawable());
		// Tapping the image opens a dialog. Its positive button toasts where the shot was saved
		// and finishes the preview with screen_invert_color still false. Its neutral button sets
		// screen_invert_color to true.
		image.performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals(host.app().getString(R.string.screenshot_saved_at_n, shots[0].getPath()), ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
		assertFalse(config.getBoolean("screen_invert_color", false));

		preview = host.launch(ScreenshotPreviewActivity.class, intent);
		preview.findViewById(R.id.iv_screenshot_preview).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
		assertTrue(config.getBoolean("screen_invert_color", false));
	}

	@Test
	public void recentTaskIsEndedThroughRootInEditMode() throws Exception {
		mailIsARecentTask();
		// service.log is deleted before start so that it holds only this test's call.
		File serviceLog = new File(deviceLog, "service.log");
		serviceLog.delete();
		start();

		doubleTap(button());
		AdapterView<?> grid = (AdapterView<?>) recentTasksWindow().findViewById(R.id.gv_recent_task);
		// A long click puts the grid in edit mode, where a row's close button shows; the row is
		// built again through the adapter to see it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		View row = grid.getAdapter().getView(0, null, grid);
		View close = row.findViewById(R.id.btn_app_close);
		assertEquals(View.VISIBLE, close.getVisibility());
		// Closing must take the task out of the grid and write exactly one call line, naming Mail,
		// to the service log.
		close.performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals("call activity 79 s16 com.example.mail\n",
				new String(Files.readAllBytes(serviceLog.toPath()), StandardCharsets.UTF_8));
	}
}
