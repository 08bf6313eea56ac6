/*
 * Describes one panel slot by a function type code and an index, and is Serializable so instances
 * can be written out and read back. Static helpers turn a type code into an icon, a label and a
 * description. getIconWithTheme asks the object returned by ThemeLogic.getInstance for a drawable
 * by name, and getIcon looks the same name up in this package's own drawable resources. getLabel
 * and getDescription read string resources. All four switch on the same codes, so a new type has
 * to be added to each of them, next to TOTAL_TYPES, which equals the highest code.
 */
package com.calbevex.assistivetouch.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.logic.ThemeLogic;

import java.io.Serializable;

public class MainPanelBean implements Serializable {
    /**
     * A fixed version id keeps earlier serialized instances readable while the field layout stays
     * compatible. Changing it makes old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 93L;

    /**
     * type holds one of the TYPE_ codes below; index is stored with it, but no method in this
     * class reads it.
     */
    public int type;
    public int index;

    /**
     * TYPE_NULL has no icon, since both icon lookups return null for it, and it has an empty label
     * and description.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_HOME = 1;
    public static final int TYPE_FAVOR = 2;
    public static final int TYPE_SETTINGS = 3;
    public static final int TYPE_LOCK_SCREEN = 4;
    public static final int TYPE_APPS = 5;
    public static final int TYPE_MEMORY_CLEAN = 6;
    public static final int TYPE_BACK = 7;
    public static final int TYPE_MENU = 8;
    public static final int TYPE_CACHE_CLEAN = 9;
    public static final int TYPE_TIME = 10;
    public static final int TYPE_SCREENSHOT = 11;
    public static final int TYPE_BATTERY = 12;


    /**
     * Equals the highest code, so with TYPE_NULL excluded, codes 1..TOTAL_TYPES cover every
     * defined type.
     */
    public static final int TOTAL_TYPES = 12;


    /**
     * Panel identifiers; no method in this class reads them.
     */
    public static final int PANEL_MAIN = 0;
    public static final int PANEL_SECOND = 1;

    /**
     * Resolves the icon by resource name through ThemeLogic.getThemeDrawable, so what comes back
     * depends on that class. TYPE_NULL and any unknown code match no case and return null without
     * calling ThemeLogic.
     */
    public static Drawable getIconWithTheme(Context context, int type) {
        Drawable icon = null;
        switch (type) {
            case TYPE_HOME:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_home");
                break;
            case TYPE_FAVOR:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_star");
                break;
            case TYPE_SETTINGS:
                // TYPE_SETTINGS maps to selector_ic_phone, not to a settings-named drawable;
                // getIcon uses the same name, and the two methods must stay in step.
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_phone");
                break;
            case TYPE_LOCK_SCREEN:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_power_down");
                break;
            case TYPE_APPS:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_apps");
                break;
            case TYPE_MEMORY_CLEAN:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_clean_memory");
                break;
            case TYPE_BACK:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_back_key");
                break;
            case TYPE_MENU:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_menu");
                break;
            case TYPE_CACHE_CLEAN:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_cache_clean");
                break;
            case TYPE_TIME:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_clock");
                break;
            case TYPE_SCREENSHOT:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_screenshot");
                break;
            case TYPE_BATTERY:
                icon = ThemeLogic.getInstance(context).getThemeDrawable(context, "selector_ic_battery");
                break;
        }
        return icon;
    }

    /**
     * Looks up the same drawable names in this package's resources by name at run time.
     * getIdentifier returns 0 when a name is missing, and getDrawable(0) then throws
     * Resources.NotFoundException, so each name used here must exist as a drawable. TYPE_NULL and
     * unknown codes return null without any drawable lookup.
     */
    public static Drawable getIcon(Context context, int type) {
        Drawable icon = null;
        Resources r = context.getResources();
        switch (type) {
            case TYPE_HOME:
                icon = r.getDrawable(r.getIdentifier("selector_ic_home", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_FAVOR:
                icon = r.getDrawable(r.getIdentifier("selector_ic_star", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_SETTINGS:
                icon = r.getDrawable(r.getIdentifier("selector_ic_phone", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_LOCK_SCREEN:
                icon = r.getDrawable(r.getIdentifier("selector_ic_power_down", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_APPS:
                icon = r.getDrawable(r.getIdentifier("selector_ic_apps", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_MEMORY_CLEAN:
                icon = r.getDrawable(r.getIdentifier("selector_ic_clean_memory", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_BACK:
                icon = r.getDrawable(r.getIdentifier("selector_ic_back_key", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_MENU:
                icon = r.getDrawable(r.getIdentifier("selector_ic_menu", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_CACHE_CLEAN:
                icon = r.getDrawable(r.getIdentifier("selector_ic_cache_clean", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_TIME:
                icon = r.getDrawable(r.getIdentifier("selector_ic_clock", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_SCREENSHOT:
                icon = r.getDrawable(r.getIdentifier("selector_ic_screenshot", "drawable", context
                        .getPackageName()));
                break;
            case TYPE_BATTERY:
                icon = r.getDrawable(r.getIdentifier("selector_ic_battery", "drawable", context
                        .getPackageName()));
                break;
        }
        return icon;
    }

    /**
     * Returns the localized name. TYPE_NULL gives an empty string, but any undefined code gives
     * null, so code that displays arbitrary values has to handle null. TYPE_SCREENSHOT appears
     * before TYPE_TIME here; switch order has no effect on the result.
     */
    public static String getLabel(Context context, int type) {
        String res = null;
        switch (type) {
            case TYPE_NULL:
                res = "";
                break;
            case TYPE_HOME:
                res = context.getString(R.string.home_screen);
                break;
            case TYPE_FAVOR:
                res = context.getString(R.string.favor);
                break;
            case TYPE_SETTINGS:
                // The settings label comes from the R class of com.calbevex.simpletools.common,
                // not from this app's R.
                res = context.getString(com.calbevex.simpletools.common.R.string.settings);
                break;
            case TYPE_LOCK_SCREEN:
                res = context.getString(R.string.lock_screen);
                break;
            case TYPE_APPS:
                res = context.getString(R.string.apps);
                break;
            case TYPE_MEMORY_CLEAN:
                res = context.getString(R.string.clean_ram);
                break;
            case TYPE_BACK:
                res = context.getString(R.string.back);
                break;
            case TYPE_MENU:
                res = context.getString(R.string.menu);
                break;
            case TYPE_CACHE_CLEAN:
                res = context.getString(R.string.clean_cache);
                break;
            case TYPE_SCREENSHOT:
                res = context.getString(R.string.screenshot);
                break;
            case TYPE_TIME:
                res = context.getString(R.string.time);
                break;
            case TYPE_BATTERY:
                res = context.getString(R.string.battery);
                break;
        }
        return res;
    }

    /**
     * Only settings, back, menu and screenshot have a description string. Every other defined code
     * gives an empty string, and undefined codes give null.
     */
    public static String getDescription(Context context, int type) {
        String res = null;
        switch (type) {
            case TYPE_NULL:
                res = "";
                break;
            case TYPE_HOME:
                res = "";
                break;
            case TYPE_FAVOR:
                res = "";
                break;
            case TYPE_SETTINGS:
                res = context.getString(R.string.desc_setting);
                break;
            case TYPE_LOCK_SCREEN:
                res = "";
                break;
            case TYPE_APPS:
                res = "";
                break;
            case TYPE_MEMORY_CLEAN:
                res = "";
                break;
            case TYPE_BACK:
                res = context.getString(R.string.desc_back_key);
                break;
            case TYPE_MENU:
                res =  context.getString(R.string.desc_menu_key);
                break;
            case TYPE_CACHE_CLEAN:
                res = "";
                break;
            case TYPE_TIME:
                res = "";
                break;
            case TYPE_SCREENSHOT:
                res = context.getString(R.string.desc_screenshot);
                break;
            case TYPE_BATTERY:
                res = "";
                break;
        }
        return res;
    }
}
