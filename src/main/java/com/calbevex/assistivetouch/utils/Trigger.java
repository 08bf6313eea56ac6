/*
 * Time-gate helpers over the shared "config" preferences: isTrigger reports whether at least
 * triggerTime ms have passed since a stored timestamp, and updateTrigger restamps it with the
 * current time.
 */
package com.calbevex.assistivetouch.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Trigger {
	/**
	 * 
	 * @param context
	 * @param key
	 * @param triggerTime
	 *            触发器触发的时间差。
	 * @param firstTime
	 *            尚未保存过时间时要保存的起始时间，大于0才会保存。
	 * @return true表示当前时间-已经保存过的时间大于等于参数提供的时间差。
	 */
	public static boolean isTrigger(Context context, String key, long triggerTime, long firstTime) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// -1 means nothing stored. With firstTime 0, -1 + triggerTime stays below now, so it fires
		// at once. Stored 1000, triggerTime 500, now 1600: 1500 <= 1600 gives true.
		long time = sharedPreferences.getLong(key, -1);
		if (time==-1&&firstTime>0) {
			sharedPreferences.edit().putLong(key, firstTime).commit();
			return false;
		}
		if (time + triggerTime <= System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	/**
	 * 把当前的时间存储在参数named对应的存储器中。
	 * 
	 * @param context
	 * @param named
	 */
	public static void updateTrigger(Context context, String named) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(named, System.currentTimeMillis()).commit();
	}
}
