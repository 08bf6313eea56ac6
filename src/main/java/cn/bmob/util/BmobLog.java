/*
 * Writes info-level messages to the Android log under tag "bmob" while enabled is true. enabled
 * starts true and nothing shown here changes it.
 */
package cn.bmob.util;

import android.util.Log;

/**
 * 跟踪日志工具类
 * 
 */
public final class BmobLog {

    private static String TAG = "bmob";

    private static boolean enabled = true;

    public static void log(String msg) {

        if (enabled)
            Log.i(TAG, msg);
    }

}
