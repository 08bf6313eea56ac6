/*
 * Device admin receiver whose component HowToUninstallActivity checks before locking. It only
 * passes intents to the default handling.
 */
package com.calbevex.assistivetouch.holo;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenAdmin extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
