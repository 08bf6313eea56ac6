/*
 * A settings screen that reads each option from AssistiveTouchLogic or the PackageManager and
 * shows it in a checkbox or radio group. Each change is written straight back as the user toggles
 * it. Turning the floating touch off also stops EasyTouchService and drops the LockScreenAdmin
 * device-admin grant. The uninstall row removes that same grant before asking the system to delete
 * the package. All other rows go through the single onClick switch, which opens other screens,
 * sends share, mail or market intents, or checks for updates on a worker thread whose result comes
 * back through the handler field.
 */
package com.calbevex.assistivetouch.holo;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calbevex.assistivetouch.bean.AppUpdate;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.VersionLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.common.utils.LogUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created with the activity on the main thread, so Runnables posted from the update-check
	 * thread run where a Toast can be shown.
	 */
	private Handler handler = new Handler();
	/**
	 * Read once when the screen is built; later toggles are saved through AssistiveTouchLogic
	 * without updating this field.
	 */
	private boolean assistantTouchEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initUI();
	}

	protected void initUI() {
		CheckBox cbAssTouchEnable = (CheckBox) findViewById(R.id.cb_assistant_touch_enable);
		assistantTouchEnable = AssistiveTouchLogic.getInstance().isAssistantTouchEnable(getApplicationContext());
		// The stored state is applied before the listener is attached, so filling in the screen
		// does not start or stop the service or touch the device admin.
		cbAssTouchEnable.setChecked(assistantTouchEnable);
		cbAssTouchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// The preference is saved first, then the service is started or stopped to match
				// it.
				AssistiveTouchLogic.getInstance().setAssistantTouchEnable(getApplicationContext(), isChecked);

				Intent intent = new Intent(getApplicationContext(), EasyTouchService.class);
				if (isChecked) {
					getApplicationContext().startService(intent);
				} else {
					getApplicationContext().stopService(intent);

					// Switching the touch off also drops the lock-screen device-admin grant, so it
					// does not stay active while the feature is off.
					DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext()
							.getSystemService(DEVICE_POLICY_SERVICE);
					boolean adminActive = devicePolicyManager.isAdminActive(new ComponentName(
							getApplicationContext(), LockScreenAdmin.class));
					LogUtils.i("adminActive=" + adminActive);
					if (adminActive) {
						devicePolicyManager.removeActiveAdmin(new ComponentName(getApplicationContext(),
								LockScreenAdmin.class));
					}
				}
			}
		});

		CheckBox cbAutoOpen = (CheckBox) findViewById(R.id.cb_auto_open);
		boolean autoOpenEnable = AssistiveTouchLogic.getInstance().isAutoOpenEnable(getApplicationContext());
		cbAutoOpen.setChecked(autoOpenEnable);
		cbAutoOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				AssistiveTouchLogic.getInstance().setAutoOpenEnable(getApplicationContext(), isChecked);
			}
		});

		CheckBox cbHideWhenScreenOff = (CheckBox) findViewById(R.id.cb_hide_when_screen_off);
		boolean hideWhenScreenOff = AssistiveTouchLogic.getInstance().isHideWhenScreenOffEnable(getApplicationContext());
		cbHideWhenScreenOff.setChecked(hideWhenScreenOff);
		cbHideWhenScreenOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				AssistiveTouchLogic.getInstance().setHideWhenScreenOffEnable(getApplicationContext(), isChecked);
			}
		});

		CheckBox cbShowUninstall = (CheckBox) findViewById(R.id.cb_show_uninstall);
		// Only an explicit ENABLED state counts as shown; both the manifest default state and
		// DISABLED leave the box unchecked.
		int enable = getPackageManager().getComponentEnabledSetting(
				new ComponentName(getApplicationContext(), UninstallActivity.class.getName()));
		if (enable == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			cbShowUninstall.setChecked(true);
		} else {
			cbShowUninstall.setChecked(false);
		}
		cbShowUninstall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					// DONT_KILL_APP keeps the running process, including the service, alive while
					// the UninstallActivity component is switched on or off.
					getPackageManager().setComponentEnabledSetting(
							new ComponentName(getApplicationContext(), UninstallActivity.class.getName()),
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				} else {
					getPackageManager().setComponentEnabledSetting(
							new ComponentName(getApplicationContext(), UninstallActivity.class.getName()),
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				}
			}
		});

		findViewById(R.id.lay_rate).setOnClickListener(this);
		findViewById(R.id.lay_share).setOnClickListener(this);

		findViewById(R.id.lay_uninstall).setOnClickListener(this);

		int lockScreenType = AssistiveTouchLogic.getInstance().getLockScreenType(getApplicationContext());
		// Any stored type other than TYPE_NORMAL checks the root button; the radio listener is
		// attached only afterwards, so this initial check is not saved back.
		RadioGroup rgLockScreenType = (RadioGroup) findViewById(R.id.rg_lockscreen_type);
		// 1 = normal lock, 2 = root lock
		if (lockScreenType == AssistiveTouchLogic.TYPE_NORMAL) {
			rgLockScreenType.check(R.id.rb_normal);
		} else {
			rgLockScreenType.check(R.id.rb_root);
		}
		rgLockScreenType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons are ignored, leaving the stored type unchanged.
				if (checkedId == R.id.rb_normal) {
					AssistiveTouchLogic.getInstance().setLockScreenType(getApplicationContext(), AssistiveTouchLogic.TYPE_NORMAL);
				} else if (checkedId == R.id.rb_root) {
					AssistiveTouchLogic.getInstance().setLockScreenType(getApplicationContext(), AssistiveTouchLogic.TYPE_ROOT);
				}
			}
		});

		findViewById(R.id.lay_guide).setOnClickListener(this);
		findViewById(R.id.lay_upgrade).setOnClickListener(this);
		findViewById(R.id.lay_feedback).setOnClickListener(this);
		findViewById(R.id.lay_about).setOnClickListener(this);
		findViewById(R.id.lay_screenshot_setting).setOnClickListener(this);
		findViewById(R.id.lay_about_root).setOnClickListener(this);
		findViewById(R.id.lay_more_shere_app).setOnClickListener(this);
		findViewById(R.id.lay_custom_action).setOnClickListener(this);
		findViewById(R.id.v_question_why_show_uninstall).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.lay_feedback:
			// Any failure ends in the no-mail-client toast, whether it is a missing package record
			// from getPackageInfo or no app able to handle the send.
			try {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				final String[] destaddress = { "contact@mail.example" };
				String packageName = getPackageName();
				StringBuilder text = new StringBuilder();
				// The body starts with the package name, then the version code and the channel
				// string from ADUtils, each line ended by CRLF, and then the greeting line.
				text.append("from:").append(packageName).append("\r\n");
				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					text.append("code:").append(packageInfo.versionCode).append(" ")
							.append(ADUtils.getUmengChannel(getApplicationContext())).append("\r\n");
				}
				text.append("Hi Team,\r\n");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, destaddress);
				// The message/rfc822 type narrows the chooser to mail apps.
				emailIntent.setType("message/rfc822");
				startActivity(emailIntent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.error_no_email_client, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lay_about:
			startActivity(new Intent(getApplicationContext(), AboutActivity.class));
			break;
		case R.id.lay_rate: {
			SharedPreferences sp = getApplicationContext().getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// The rated flag is committed before the market link opens, so it stays set even when
			// no market app can handle the link.
			sp.edit().putBoolean("rated", true).commit();
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market URI carries this app's package id; if no app handles it, the catch
				// logs the error and shows a long toast.
				intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.error_no_market_client), Toast.LENGTH_LONG)
						.show();
			}
		}
			break;
		case R.id.lay_custom_action:
			startActivity(new Intent(getApplicationContext(), CustomActionActivity.class));
			break;
		case R.id.lay_screenshot_setting:
			startActivity(new Intent(getApplicationContext(), ScreentshotSetting.class));
			break;
		case R.id.lay_upgrade:
			Toast.makeText(getApplicationContext(), getString(R.string.checking_update), Toast.LENGTH_SHORT).show();
			// The update lookup runs on a new thread so the click returns at once; a null result
			// is treated as already up to date and posts the toast back through handler.
			new Thread() {
				public void run() {
					AppUpdate appUpdate = VersionLogic.getInstance().getAppUpdateFromBAE(getApplicationContext());
					if (appUpdate != null) {
						VersionLogic.getInstance().showAppUpdateNotification(SettingsActivity.this, appUpdate);
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.version_newest),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}.start();
			break;
		case R.id.lay_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.info_share));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_share));
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			break;
		case R.id.lay_about_root:
			Intent intentAboutRoot = new Intent(getApplicationContext(), AboutROOTActivity.class);
			startActivity(intentAboutRoot);
			break;
		case R.id.lay_more_shere_app:
			Intent appsIntent = new Intent(getApplicationContext(), AppRecommendActivity.class);
			startActivity(appsIntent);
			break;
		case R.id.lay_uninstall: {
			// An active device admin must be deactivated before the system will uninstall its
			// package, so the grant is removed before the uninstaller opens.
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(
					DEVICE_POLICY_SERVICE);
			boolean adminActive = devicePolicyManager.isAdminActive(new ComponentName(getApplicationContext(),
					LockScreenAdmin.class));
			if (adminActive) {
				try {
					devicePolicyManager.removeActiveAdmin(new ComponentName(getApplicationContext(),
							LockScreenAdmin.class));
					Intent i = ApplicationUtils.getDeletePackageIntent(getApplicationContext().getPackageName());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.choose_device_manager),
							Toast.LENGTH_LONG).show();
					Intent i = new Intent(Settings.ACTION_SECURITY_SETTINGS);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			} else {
				// With no active admin grant, the uninstaller is launched directly.
				Intent i = ApplicationUtils.getDeletePackageIntent(getApplicationContext().getPackageName());
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
			break;
		case R.id.v_question_why_show_uninstall: {
			Intent intent = new Intent(getApplicationContext(), HowToUninstallActivity.class);
			intent.putExtra("from_setting", true);
			startActivity(intent);
		}
			break;
		case R.id.lay_guide:
			startActivity(new Intent(getApplicationContext(), GuideActivity.class));
			break;
		default:
			break;
		}
	}
}
