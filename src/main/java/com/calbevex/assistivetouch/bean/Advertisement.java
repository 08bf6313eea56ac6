/*
 * Holds one ad's fields exactly as they are passed to the constructor, and nothing changes them
 * afterwards. Title and description are chosen from the device's default locale on each call. The
 * other getters return the stored strings and the action unchanged.
 */
package com.calbevex.assistivetouch.bean;

import java.util.Locale;

/**
 * One advertised app. action 1 opens its market page, 2 its apk url.
 */
public class Advertisement {
    private int id;
    private int type;
    private int action;
    private String adPackageName;
    private String cnTitle;
    private String cnDesc;
    private String enTitle;
    private String enDesc;
    private String iconUrl;
    private String bannerUrl;
    private String apkUrl;
    private String data1;
    private String data2;
    private String data3;
    private String data4;

    public Advertisement(int id, int type, int action, String adPackageName, String cnTitle, String cnDesc,
            String enTitle, String enDesc, String iconUrl, String bannerUrl, String apkUrl, String data1,
            String data2, String data3, String data4) {
        this.id = id;
        this.type = type;
        this.action = action;
        this.adPackageName = adPackageName;
        this.cnTitle = cnTitle;
        this.cnDesc = cnDesc;
        this.enTitle = enTitle;
        this.enDesc = enDesc;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.apkUrl = apkUrl;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
    }

    /**
     * Only the language is checked, so zh_CN and zh_TW both count. The locale is read on every
     * call, so a change of language shows on the next one.
     */
    private static boolean isChinese() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
    }

    /**
     * The Chinese text for a Chinese locale, the English one otherwise, as ThemeBean does.
     */
    public String getTitle() {
        return isChinese() ? cnTitle : enTitle;
    }

    /**
     * A null text in the chosen language is returned as null, with no fallback to the other
     * language.
     */
    public String getDesc() {
        return isChinese() ? cnDesc : enDesc;
    }

    public int getAction() {
        return action;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
