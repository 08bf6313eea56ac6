/*
 * Stand-in for the JPush push client (cn.jpush.android.api.JPushInterface). The real client keeps
 * a connection to JPush's servers, which can't be had here. This local service keeps its state
 * (running or stopped, alias and tags) in the app's preferences, and deliverCustomMessage hands a
 * custom message to the app as the broadcast that the real client sends.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean debugMode;

	private static SharedPreferences state(Context context) {
		return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Starts push on the first init; once stopped, only resumePush starts it again. */
	public static void init(Context context) {
		if (!state(context).contains("running")) {
			state(context).edit().putBoolean("running", true).commit();
		}
		if (debugMode) {
			Log.i("JPush", "init");
		}
	}

	public static boolean isPushStopped(Context context) {
		return !state(context).getBoolean("running", false);
	}

	public static void resumePush(Context context) {
		state(context).edit().putBoolean("running", true).commit();
	}

	public static void stopPush(Context context) {
		state(context).edit().putBoolean("running", false).commit();
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		state(context).edit().putString("alias", alias).putStringSet("tags", new HashSet<String>(tags)).commit();
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/**
	 * Delivers a custom message while push runs; returns false when push is stopped.
	 */
	public static boolean deliverCustomMessage(Context context, String extras) {
		if (isPushStopped(context)) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
		return true;
	}
}
