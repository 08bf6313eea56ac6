package com.calbevex.assistivetouch.holo;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the user to make LockScreenAdmin a device admin. Once it is granted, HowToUninstallActivity
 * explains how to uninstall an admin app, and its button locks the screen.
 */
public class DeviceAdminAddActivity extends Activity {
	/**
	 * Arbitrary request code; onActivityResult acts only on a result that carries it.
	 */
	private static final int REQUEST_ADD_DEVICE_ADMIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, LockScreenAdmin.class));
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.activity_device_admin_reason));
		startActivityForResult(intent, REQUEST_ADD_DEVICE_ADMIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// finish() runs on every result, so a refusal or a back press also ends this screen.
		if (requestCode == REQUEST_ADD_DEVICE_ADMIN && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, HowToUninstallActivity.class);
			intent.putExtra("lock_now", true);
			startActivity(intent);
		}
		finish();
	}
}
