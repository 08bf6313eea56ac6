/*
 * Holds one row of the apps table as fixed values: the constructor sets all twelve fields at once,
 * and each getter hands its field back unchanged, with no checks, defaults or setters. The object
 * cannot be changed after it is built, so a changed row needs a new App.
 */
package com.calbevex.simpletools.common.bean;

/**
 * One published app of the apps table; icon and apk hold the download urls of its files.
 */
public class App
{
    private String objectId;
    
    private String packageName;
    
    private String name;
    
    private int versionCode;
    
    private String versionName;
    
    private int publish;
    
    private String category;
    
    private int status;
    
    private int weight;
    
    /**
     * Only stored and returned here; nothing in this class loads or validates the url.
     */
    private String icon;
    
    private String apk;
    
    private String description;
    
    /**
     * Arguments come in the same order as the fields are declared. Four of them are ints
     * (versionCode, publish, status, weight) and most of the rest are Strings, so passing
     * neighbours in the wrong order still compiles and only shows up as wrong values.
     */
    public App(String objectId, String packageName, String name, int versionCode, String versionName,
            int publish, String category, int status, int weight, String icon, String apk, String description)
    {
        this.objectId = objectId;
        this.packageName = packageName;
        this.name = name;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.publish = publish;
        this.category = category;
        this.status = status;
        this.weight = weight;
        this.icon = icon;
        this.apk = apk;
        this.description = description;
    }
    
    public String getObjectId()
    {
        return objectId;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getVersionCode()
    {
        return versionCode;
    }
    
    public String getVersionName()
    {
        return versionName;
    }
    
    public int getPublish()
    {
        return publish;
    }
    
    public String getCategory()
    {
        return category;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public int getWeight()
    {
        return weight;
    }
    
    public String getIcon()
    {
        return icon;
    }
    
    public String getApk()
    {
        return apk;
    }
    
    public String getDescription()
    {
        return description;
    }
}
