/*
 * Carries one update record: the package it concerns, a second package name, the target version, a
 * delivery action code, a channel, a notify flag, display text, an APK URL and extra data.
 */
package com.calbevex.assistivetouch.bean;

public class AppUpdate {
    public final static int ACTION_TO_GOOGLE_PLAY = 1;
    public final static int ACTION_DOWNLOAD_APK_FROM_APK_URL = 3;
    public static final int ACTION_TO_WEB = 4;
    public String packageName;
    public String newPackageName;
    public int versionCode;
    public String versionName;
    public int action;
    public String channel;
    public boolean notify;
    public String title;
    public String desc;
    public String apkUrl;
    public String data;

    /**
     * Each argument is copied into the field of the same name, with no validation, so nulls and
     * any action value are kept exactly as given.
     */
    public AppUpdate(String packageName, String newPackageName, int versionCode, String versionName, int action, String channel, boolean notify, String title, String desc, String apkUrl, String data) {
        this.packageName = packageName;
        this.newPackageName = newPackageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.action = action;
        this.channel = channel;
        this.notify = notify;
        this.title = title;
        this.desc = desc;
        this.apkUrl = apkUrl;
        this.data = data;
    }
}
