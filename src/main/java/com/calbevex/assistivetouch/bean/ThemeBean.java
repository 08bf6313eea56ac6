/*
 * Holds one theme entry: its id, package, version, names in two languages, icon, APK and cover
 * URLs, several integer attributes and a status code. It picks the display name by the device
 * language.
 */
package com.calbevex.assistivetouch.bean;

import java.io.Serializable;
import java.util.Locale;

public class ThemeBean implements Serializable {

    public int id;
    public String packageName;
    public int versionCode;
    public String cName;
    public String eName;
    public String iconUrl;
    public String apkUrl;
    public String coverUrl;
    public int weight;
    public int star;
    public int gold;
    public int discount;
    public int flag;
    public int status;

    /**
     * Values for status; the constructor stores whatever status it is given without checking it
     * against these.
     */
    public static final int STATUS_BUY = 1;
    public static final int STATUS_BOUGHT = 2;
    public static final int STATUS_INSTALLED = 3;
    public static final int STATUS_UPDATE = 4;

    public ThemeBean(int id, String packageName, int versionCode, String cName, String eName, String iconUrl, String apkUrl, String coverUrl, int weight, int star, int gold, int discount, int flag, int status) {
        this.id = id;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.cName = cName;
        this.eName = eName;
        this.iconUrl = iconUrl;
        this.apkUrl = apkUrl;
        this.coverUrl = coverUrl;
        this.weight = weight;
        this.star = star;
        this.gold = gold;
        this.discount = discount;
        this.flag = flag;
        this.status = status;
    }

    /**
     * Reads the default Locale on every call, so the result follows the current language. A
     * language code of zh, in any letter case, returns cName; every other language returns eName.
     * Either may be null, as passed to the constructor.
     */
    public String getName() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ? cName : eName;
    }
}
