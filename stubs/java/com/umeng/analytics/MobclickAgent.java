/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent). Analytics reports go to
 * Umeng's servers, which can't be had here; this plain stand-in only logs the calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.d(TAG, "onError " + context);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}
}
