/*
 * Drives the editors reached from the main screen's panel buttons and checks what each chooser
 * writes into the config preferences. It also checks that a service started afterwards shows the
 * new choice on the floating panel. Brightness tests read the window attributes of the two
 * brightness activities straight after setup. Shared fields such as host, config and service, and
 * the start, openPanel, tap and main helpers, come from ServiceTestBase. So each test reads the
 * service's views rather than building its own.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.MainPanelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The panel editors opened from the control panel, and the brightness screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest extends ServiceTestBase {

	@Test
	public void mainPanelSlotGetsTheChosenButton() throws Exception {
		MainActivity main = (MainActivity) host.launchLauncher();
		EasyTouchService before = start();
		// Clicking slot 0 on the main screen starts the editor, and both extras are read back from
		// the intent that was started: panel 0 and a MainPanelBean whose index is 0.
		main.findViewById(R.id.btn_main_panel_0).performClick();
		Intent edit = host.nextStartedActivity();
		assertEquals(0, edit.getIntExtra("panel", -1));
		assertEquals(0, ((MainPanelBean) edit.getSerializableExtra("main_panel_bean")).index);

		// The chooser is launched with that same intent, so it sees exactly the extras the main
		// screen put in.
		MainPanelChooseActivity chooser = host.launch(MainPanelChooseActivity.class, edit);
		ListView list = (ListView) chooser.findViewById(R.id.lv_main_panel_item);
		assertEquals(13, list.getCount());
		list.performItemClick(null, MainPanelBean.TYPE_APPS, MainPanelBean.TYPE_APPS);
		assertEquals(MainPanelBean.TYPE_APPS, config.getInt("main_panel_0_0", -1));
		assertTrue(chooser.isFinishing());

		// The service restarts with the new button.
		service = null;
		// With the held reference cleared, start() must return an instance that differs from
		// before. Slot 0 then carries the apps label.
		EasyTouchService after = start();
		assertFalse(before == after);
		assertEquals(host.app().getString(R.string.apps), ((TextView) main(R.id.btn_main_panel_0)).getText().toString());
	}

	@Test
	public void settingsPanelSlotGetsTheChosenToggle() throws Exception {
		MainActivity main = (MainActivity) host.launchLauncher();
		start();
		main.findViewById(R.id.btn_next).performClick();
		main.findViewById(R.id.btn_next).performClick();
		main.findViewById(R.id.btn_setting_1).performClick();
		Intent edit = host.nextStartedActivity();
		SettingsPanelChooseActivity chooser = host.launch(SettingsPanelChooseActivity.class, edit);
		ListView list = (ListView) chooser.findViewById(R.id.lv_setting);
		// The chooser lists twelve toggles; position 11 is written to setting_1 as 13, so the
		// stored value is a toggle code rather than the list index.
		assertEquals(12, list.getCount());
		list.performItemClick(null, 11, 11); // auto-sync
		assertEquals(13, config.getInt("setting_1", -1));

		openPanel();
		// Slot 3 opens the settings panel in the service's floating dialog. After a second of
		// idle, its slot 1 carries the auto-sync label picked above.
		tap(main(R.id.btn_main_panel_3));
		host.idleFor(1000);
		assertEquals(host.app().getString(R.string.auto_sync),
				((TextView) service.floatingDialog.findViewById(R.id.btn_setting_1)).getText().toString());
	}

	@Test
	public void screenLightIsFullAndRestoredAndStoredBrightnessIsApplied() {
		// setup() runs the activity up to resume, and by then the light screen's window must be at
		// full brightness, 1.0.
		ActivityController<ScreenLightActivity> light = Robolectric.buildActivity(ScreenLightActivity.class).setup();
		WindowManager.LayoutParams params = light.get().getWindow().getAttributes();
		assertEquals(1.0f, params.screenBrightness, 0);
		// After destroy, the same window's brightness is back to BRIGHTNESS_OVERRIDE_NONE, so the
		// override does not outlive the screen.
		light.destroy();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				light.get().getWindow().getAttributes().screenBrightness, 0);

		// With the system brightness stored as 128, the update activity sets its window to 128 /
		// 255, about 0.502, checked within 0.001.
		android.provider.Settings.System.putInt(host.app().getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
		ScreenBrightUpdateActivity update = Robolectric.buildActivity(ScreenBrightUpdateActivity.class).setup().get();
		assertEquals(128 / 255f, update.getWindow().getAttributes().screenBrightness, 0.001);
		// Only 20 ms of idle is allowed before the update activity must already be finishing
		// itself.
		host.idleFor(20);
		assertTrue(update.isFinishing());
	}
}
