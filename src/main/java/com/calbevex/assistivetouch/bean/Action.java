/*
 * Pairs a numeric action code with a gesture type code and turns the action code into a localized
 * label through the given Context's string resources. Both fields are public and stay 0 until a
 * caller writes them.
 */
package com.calbevex.assistivetouch.bean;

import android.content.Context;

import com.calbevex.assistivetouch.holo.R;

public class Action {
    public static final int ACTION_OPEN_TOUCH = 1;
    public static final int ACTION_HIDE_TO_NOTIFICATION_BAR = 2;
    public static final int ACTION_RECENT_TASK = 3;
    public static final int ACTION_SYSTEM_RECENT_TASK = 4;
    public static final int ACTION_LOCK_SCREEN = 5;
    public static final int ACTION_APPS = 6;

    public static final int TYPE_TAP = 1;
    public static final int TYPE_DOUBLE_TAP = 2;
    public static final int TYPE_LONG_TAP = 3;

    public int action;
    public int type;

    /**
     * Maps only the action field to a string resource; type plays no part. For example, action 5
     * yields the lock-screen label. Any code outside 1..6, including the default 0, falls through
     * to the empty string.
     */
    public String getActionLabel(Context context) {
        switch (action) {
            case ACTION_OPEN_TOUCH:
                return context.getString(R.string.custom_action_open_easy_touch);
            case ACTION_HIDE_TO_NOTIFICATION_BAR:
                return context.getString(R.string.custom_action_hide_to_notification_bar);
            case ACTION_RECENT_TASK:
                return context.getString(R.string.custom_action_open_recent_task);
            case ACTION_SYSTEM_RECENT_TASK:
                return context.getString(R.string.custom_action_open_system_recent_task);
            case ACTION_LOCK_SCREEN:
                return context.getString(R.string.custom_action_lock_screen);
            case ACTION_APPS:
                return context.getString(R.string.custom_action_open_apps);
        }
        return "";
    }
}
