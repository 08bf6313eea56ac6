/*
 * Gives this package a network check that passes straight through to
 * AndroidUtils.isNetworkAvailable.
 */
package com.calbevex.assistivetouch.utils;

import android.content.Context;

import com.calbevex.simpletools.common.utils.AndroidUtils;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return AndroidUtils.isNetworkAvailable(context);
	}
}
