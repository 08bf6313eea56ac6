/*
 * Has no layout: on creation it removes the LockScreenAdmin device-admin grant if active, opens
 * the system uninstaller for this package, and finishes immediately. The settings screen turns
 * this component on or off through its show-uninstall checkbox.
 */
package com.calbevex.assistivetouch.holo;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.ApplicationUtils;

/**
 * 此Activity仅做卸载
 */
public class UninstallActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(
				DEVICE_POLICY_SERVICE);
		boolean adminActive = devicePolicyManager.isAdminActive(new ComponentName(getApplicationContext(),
				LockScreenAdmin.class));
		// If removing the grant or launching the uninstaller throws, security settings opens so
		// the admin can be turned off by hand.
		if (adminActive) {
			try {
				devicePolicyManager.removeActiveAdmin(new ComponentName(getApplicationContext(), LockScreenAdmin.class));
				Intent i = ApplicationUtils.getDeletePackageIntent(getApplicationContext().getPackageName());
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.choose_device_manager), Toast.LENGTH_LONG)
						.show();
				Intent i = new Intent(Settings.ACTION_SECURITY_SETTINGS);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		} else {
			Intent i = ApplicationUtils.getDeletePackageIntent(getApplicationContext().getPackageName());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		// Finishing in every branch keeps this blank screen out of the back stack.
		finish();
	}
}
