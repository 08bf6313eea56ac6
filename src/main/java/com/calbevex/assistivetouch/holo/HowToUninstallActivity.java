/*
 * Explanation screen closed by a single OK button. The "from_setting" extra hides the v_exp_2
 * view. The "lock_now" extra makes OK lock the device before closing.
 */
package com.calbevex.assistivetouch.holo;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbevex.simpletools.common.BaseActivity;

public class HowToUninstallActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_uninstall);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		if (getIntent().getBooleanExtra("from_setting", false)) {
			findViewById(R.id.v_exp_2).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		boolean lockNow = getIntent().getBooleanExtra("lock_now", false);
		if (lockNow) {
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName componentName = new ComponentName(getPackageName(), LockScreenAdmin.class.getName());
			// DevicePolicyManager.lockNow requires this app to be an active device admin, so the
			// lock is skipped when LockScreenAdmin is not enabled.
			if (devicePolicyManager.isAdminActive(componentName)) {
				devicePolicyManager.lockNow();
			}
		}
		
		finish();
	}

}
