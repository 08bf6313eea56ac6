/*
 * Logs info messages under a public tag that callers can reassign.
 */
package com.calbevex.simpletools.common.utils;

import android.util.Log;

public class LogUtils {
	public static String TAG = "simpletools";
	

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
