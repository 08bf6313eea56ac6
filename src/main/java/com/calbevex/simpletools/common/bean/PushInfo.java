/*
 * Describes one push message: id, title, text, time, target, data and an action code. ACTION_
 * constants 1 to 3 are the action values. The APP_ constants form a separate numeric set grouped
 * by hundreds: 100s, 200s, 300 and 400s.
 */
package com.calbevex.simpletools.common.bean;

public class PushInfo
{
    public static final int ACTION_APP_LIST = 1;
    
    public static final int ACTION_LAUNCH_MAIN = 2;
    
    public static final int ACTION_MARKET = 3;
    
    public static final int APP_TOUCH_IPHONE = 100;
    
    public static final int APP_TOUCH_HOLO = 101;
    
    public static final int APP_TOUCH_PINK = 102;
    
    public static final int APP_DIY = 200;
    
    public static final int APP_WALLPAPER_BATCH = 201;
    
    public static final int APP_MUSIC_CLOCK = 300;
    
    public static final int APP_APP_LOCK = 401;
    
    public static final int APP_BACKUP = 402;
    
    public static final int APP_AIRPLANE_MODE = 403;
    
    public static final int APP_CACHE_CLEANER = 404;
    
    public static final int APP_FAKE_EXCEPTION = 405;
    
    public static final int APP_MEMORY_OPTIMIZE = 406;
    
    public static final int APP_TASK_MANAGER = 407;
    
    public static final int APP_UNINSTALLER = 408;
    
    public static final int APP_UNINSTALLER_PLUS = 409;
    
    public String objectId;
    
    public String title;
    
    public String text;
    
    public long time;
    
    public String target;
    
    public String data;
    
    public int action;
    
    /**
     * Returns its argument unchanged, so the data field itself is read as the package name.
     */
    public static String getPackageName(String data)
    {
        return data;
    }
}
