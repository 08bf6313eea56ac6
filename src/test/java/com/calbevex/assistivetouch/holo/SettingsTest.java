/*
 * Launches SettingsActivity and the screens its rows open, then checks what each row leaves
 * behind. That means the "config" preferences, started and stopped services, device admin state,
 * the uninstall component's enabled state, started intents and toasts. No running service is
 * needed here. Admin state is set on the shadow DevicePolicyManager before the click that depends
 * on it.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calbevex.assistivetouch.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * SettingsActivity's rows and the screens that they open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	final Host host = new Host();
	final Context app = host.app();
	final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
	final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
	/**
	 * The app's lock-screen admin component, checked with isAdminActive.
	 */
	final ComponentName admin = new ComponentName(app, LockScreenAdmin.class);

	SettingsActivity settings() {
		// Clears services recorded as started before the launch, so the next started service that
		// is read belongs to this test.
		shadowOf(host.app()).clearStartedServices();
		return host.launch(SettingsActivity.class, new Intent());
	}

	String started() {
		return host.nextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void floatingButtonSwitchStartsAndStopsTheService() {
		SettingsActivity settings = settings();
		shadowOf(dpm).setActiveAdmin(admin);
		CheckBox enable = (CheckBox) settings.findViewById(R.id.cb_assistant_touch_enable);
		// The switch starts checked. Unchecking it stores false, stops EasyTouchService and
		// removes the active device admin.
		assertTrue(enable.isChecked());
		enable.performClick();
		assertFalse(config.getBoolean("assistant_touch_enable", true));
		assertEquals(EasyTouchService.class.getName(), shadowOf(host.app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(dpm.isAdminActive(admin));

		enable.performClick();
		assertTrue(config.getBoolean("assistant_touch_enable", false));
		assertEquals(EasyTouchService.class.getName(), shadowOf(host.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void autoOpenIsHonouredAtBoot() {
		SettingsActivity settings = settings();
		// With auto open off, a boot broadcast starts no service; switched back on, a boot starts
		// EasyTouchService.
		settings.findViewById(R.id.cb_auto_open).performClick();
		assertFalse(config.getBoolean("auto_open_enable", true));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.idle();
		assertNull(shadowOf(host.app()).getNextStartedService());

		settings.findViewById(R.id.cb_auto_open).performClick();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.idle();
		assertEquals(EasyTouchService.class.getName(), shadowOf(host.app()).getNextStartedService().getComponent().getClassName());

		settings.findViewById(R.id.cb_hide_when_screen_off).performClick();
		assertTrue(config.getBoolean("hide_when_screen_off", false));
	}

	@Test
	public void uninstallIconAndLockTypeAreStored() {
		SettingsActivity settings = settings();
		ComponentName uninstall = new ComponentName(app, UninstallActivity.class);
		CheckBox show = (CheckBox) settings.findViewById(R.id.cb_show_uninstall);
		// The uninstall entry starts hidden, and each click flips the UninstallActivity component
		// between enabled and disabled.
		assertFalse(show.isChecked());
		show.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(uninstall));
		show.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(uninstall));

		// Normal is the default lock type; root stores 2 and normal stores 1.
		assertTrue(((RadioButton) settings.findViewById(R.id.rb_normal)).isChecked());
		settings.findViewById(R.id.rb_root).performClick();
		assertEquals(2, config.getInt("lock_screen_type", 0));
		settings.findViewById(R.id.rb_normal).performClick();
		assertEquals(1, config.getInt("lock_screen_type", 0));
	}

	@Test
	public void feedbackRateAndShareSendTheirIntents() {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.lay_feedback).performClick();
		Intent mail = host.nextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// The mail body begins with the package name and a code line, each ended by CRLF.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("from:" + app.getPackageName() + "\r\ncode:1 gm\r\n"));

		settings.findViewById(R.id.lay_rate).performClick();
		// Rating stores rated and opens the market page for this package.
		assertTrue(config.getBoolean("rated", false));
		assertEquals("market://details?id=" + app.getPackageName(), host.nextStartedActivity().getDataString());

		settings.findViewById(R.id.lay_share).performClick();
		Intent share = host.nextStartedActivity();
		assertEquals("text/plain", share.getType());
		assertEquals(app.getString(R.string.info_share), share.getStringExtra(Intent.EXTRA_TEXT));

		// Without a mail app or a market, the rows say so.
		shadowOf(host.app()).checkActivities(true);
		settings.findViewById(R.id.lay_feedback).performClick();
		assertEquals(app.getString(R.string.error_no_email_client), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.lay_rate).performClick();
		assertEquals(app.getString(R.string.error_no_market_client), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingsActivity settings = settings();
		int[] rows = { R.id.lay_about, R.id.lay_about_root, R.id.lay_custom_action, R.id.lay_screenshot_setting,
				R.id.lay_more_shere_app, R.id.lay_guide };
		Class<?>[] screens = { AboutActivity.class, AboutROOTActivity.class, CustomActionActivity.class,
				ScreentshotSetting.class, AppRecommendActivity.class, GuideActivity.class };
		// The rows start their screens in the order of the two arrays.
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started());
		}

		// Opened from settings, HowToUninstallActivity receives from_setting and hides v_exp_2.
		settings.findViewById(R.id.v_question_why_show_uninstall).performClick();
		Intent why = host.nextStartedActivity();
		assertTrue(why.getBooleanExtra("from_setting", false));
		HowToUninstallActivity howTo = host.launch(HowToUninstallActivity.class, why);
		assertEquals(View.GONE, howTo.findViewById(R.id.v_exp_2).getVisibility());

		assertTrue(Host.visibleTexts(host.launch(AboutActivity.class, new Intent()).getWindow().getDecorView())
				.contains(app.getString(R.string.about_text)));
		assertTrue(Host.visibleTexts(host.launch(AboutROOTActivity.class, new Intent()).getWindow().getDecorView())
				.contains(app.getString(R.string.desc_root)));

		GuideActivity guide = host.launch(GuideActivity.class, new Intent());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// The guide has six pages and can move to the last one, index 5.
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		assertEquals(5, pager.getCurrentItem());
	}

	@Test
	public void recommendedAppsOpenTheMarket() {
		AppRecommendActivity apps = host.launch(AppRecommendActivity.class, new Intent());
		apps.findViewById(R.id.app_recommend_musicclock).performClick();
		Intent market = host.nextStartedActivity();
		assertEquals("market://details?id=com.mine.musicclock", market.getDataString());
		// The market intent is pinned to the com.android.vending package.
		assertEquals("com.android.vending", market.getPackage());
	}

	@Test
	public void uninstallRemovesTheAdminFirst() {
		// Both the row and UninstallActivity must deactivate the admin before sending
		// ACTION_DELETE for this package.
		shadowOf(dpm).setActiveAdmin(admin);
		SettingsActivity settings = settings();
		settings.findViewById(R.id.lay_uninstall).performClick();
		assertFalse(dpm.isAdminActive(admin));
		Intent delete = host.nextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + app.getPackageName(), delete.getDataString());

		shadowOf(dpm).setActiveAdmin(admin);
		Activity uninstall = host.launch(UninstallActivity.class, new Intent());
		assertFalse(dpm.isAdminActive(admin));
		assertEquals(Intent.ACTION_DELETE, host.nextStartedActivity().getAction());
		assertTrue(uninstall.isFinishing());
	}

	@Test
	public void launcherAsksForARatingEveryThreeDaysUntilRated() throws Exception {
		host.launchLauncher();
		// The first launch records rate_dialog and shows no dialog.
		assertTrue(config.contains("rate_dialog"));
		assertNull(ShadowDialog.getLatestDialog());

		// Moving the record back 73 hours, past three days of 72 hours, makes the next launch ask
		// for a rating.
		config.edit().putLong("rate_dialog", config.getLong("rate_dialog", 0) - 73 * 3600 * 1000L).commit();
		host.launchLauncher();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.info_rate), ((TextView) rate.findViewById(R.id.message)).getText().toString());
		// The negative button shares the app, and the positive one rates it.
		rate.findViewById(android.R.id.button2).performClick();
		assertEquals(app.getString(R.string.info_share), host.nextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		rate.findViewById(android.R.id.button1).performClick();
		assertTrue(config.getBoolean("rated", false));
		assertEquals("market://details?id=" + app.getPackageName(), host.nextStartedActivity().getDataString());

		// Once the app is rated, even a record of 0 brings no dialog. reset() clears the last
		// dialog so the null check sees only this launch.
		config.edit().putLong("rate_dialog", 0).commit();
		ShadowDialog.reset();
		host.launchLauncher();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void customActionIsChosenAndShown() {
		// Stored double-tap action 3 must show as opening recent tasks.
		config.edit().putInt("click_action_2", 3).commit();
		CustomActionActivity actions = host.launch(CustomActionActivity.class, new Intent());
		TextView doubleTap = (TextView) actions.findViewById(R.id.tv_action_double_click);
		assertEquals(app.getString(R.string.custom_action_open_recent_task), doubleTap.getText().toString());

		actions.findViewById(R.id.lay_custom_action_double_click).performClick();
		Intent choose = host.nextStartedActivity();
		// The chooser gets type 2 for the double tap and shows the double-tap title.
		assertEquals(2, choose.getIntExtra("type", 0));
		CustomActionChooseActivity chooser = host.launch(CustomActionChooseActivity.class, choose);
		assertEquals(app.getString(R.string.title_custom_action_choose_double_click),
				((TextView) chooser.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) chooser.findViewById(R.id.lv_custom_action);
		// There are six choices, and the one at position 4 stores 5 under click_action_2 and
		// finishes the chooser.
		assertEquals(6, list.getCount());
		list.performItemClick(null, 4, 4);
		assertEquals(5, config.getInt("click_action_2", 0));
		assertTrue(chooser.isFinishing());
	}
}
