/*
 * Reads and writes records on the Bmob cloud store: a key-value lookup, published app entries by
 * category or by package, and user feedback. Each read builds a BmobQuery on one table from
 * Storage, runs it with find, which returns rows directly, and maps them; fillApp turns an app row
 * into an App. getValue hides query errors and returns null, while getApps, getApp and
 * saveFeedback pass BmobException to the caller. getInstance hands out one shared instance.
 */
package com.calbevex.simpletools.common.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.bmob.BmobException;
import cn.bmob.BmobFile;
import cn.bmob.BmobObject;
import cn.bmob.BmobQuery;

import com.calbevex.simpletools.common.bean.App;
import com.calbevex.simpletools.common.bean.AppSetting;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.StringUtils;

import java.util.ArrayList;

public class BmobLogic
{
    public static BmobLogic instance;
    
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static BmobLogic getInstance()
    {
        if (instance == null)
            instance = new BmobLogic();
        return instance;
    }
    
    private AppSetting appSetting;
    
    /**
     * Table and column names used by every query and save in this class.
     */
    private interface Storage
    {
        // 表名
        String TABLE_APP_SETTING = "t_app_setting";
        
        String TABLE_APPS = "t_app2";
        
        String TABLE_FEEDBACK = "t_feedback";
        
        String TABLE_KEY_VALUE = "t_key_value";
        
        interface Column
        {
            String ICON = "icon";
            
            String PACKAGE_NAME = "package_name";
            
            String NAME = "name";
            
            String VERSION_NAME = "version_name";
            
            String VERSION_CODE = "version_code";
            
            String APK = "apk";
            
            String DESCRIPTION = "description";
            
            String CATEGORY = "category";
            
            String WEIGHT = "weight";
            
            String STATUS = "status";
            
            String PUBLISH = "publish";
            
            String FEEDBACK = "feedback";
            
            String EMAIL = "email";
            
            String APP_NAME = "app_name";
            
            String CHANNEL = "channel";
            
            String DEVICE = "device";
            
            String SYSTEM_VERSION = "system_version";
            
            String IMEI = "imei";
            
            String KEY = "key";
            
            String VALUE = "value";
            
            String MESSAGE = "message";
            
            String FLAG = "flag";
        }
        
    }
    
    private BmobLogic()
    {
    }
    
    /**
     * Returns the value column of the first row whose key matches, in the order find returns rows.
     * Null covers three cases: no match, a null result, and a failed query, whose error is only
     * printed.
     */
    public String getValue(String key)
    {
        BmobQuery bq = new BmobQuery(Storage.TABLE_KEY_VALUE);
        bq.whereEqualTo(Storage.Column.KEY, key);
        
        // 执行查询方法
        try
        {
            ArrayList<BmobObject> lists = bq.find();
            if ((null != lists) && (lists.size() > 0))
            {
                return lists.get(0).getString(Storage.Column.VALUE);
            }
        }
        catch (BmobException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns only rows with publish equal to 1 and the given category, highest weight first. The
     * category is matched as text, so category 3 matches "3". No match gives an empty list, and
     * query errors propagate.
     */
    public ArrayList<App> getApps(int category) throws BmobException
    {
        ArrayList<App> apps = new ArrayList<App>();
        BmobQuery bq = new BmobQuery(Storage.TABLE_APPS);
        
        bq.whereEqualTo(Storage.Column.PUBLISH, 1);
        bq.whereEqualTo(Storage.Column.CATEGORY, String.valueOf(category));
        bq.orderByDescending(Storage.Column.WEIGHT);
        // 执行查询方法
        ArrayList<BmobObject> lists = bq.find();
        LogUtils.i("getApps bmobObjects=" + lists.size());
        for (BmobObject bobj : lists)
        {
            App app = fillApp(bobj);
            apps.add(app);
        }
        return apps;
    }
    
    /**
     * Maps the first published row for the package to an App, breaking after one row, or returns
     * null when none matches.
     */
    public App getApp(String packageName) throws BmobException
    {
        App app = null;
        BmobQuery bq = new BmobQuery(Storage.TABLE_APPS);
        
        bq.whereEqualTo(Storage.Column.PUBLISH, 1);
        bq.whereEqualTo(Storage.Column.PACKAGE_NAME, packageName);
        
        // 执行查询方法
        ArrayList<BmobObject> lists = bq.find();
        for (BmobObject object : lists)
        {
            app = this.fillApp(object);
            
            break;
        }
        return app;
    }
    
    /**
     * Copies each column into the App constructor. The APK and icon URLs are read in separate try
     * blocks, so a file error on one leaves only that value null and the App is still built.
     */
    private App fillApp(BmobObject bmobObject)
    {
        String objectId = bmobObject.getObjectId();
        String packageName = bmobObject.getString(Storage.Column.PACKAGE_NAME);
        String name = bmobObject.getString(Storage.Column.NAME);
        String versionName = bmobObject.getString(Storage.Column.VERSION_NAME);
        int publish = bmobObject.getInt(Storage.Column.PUBLISH);
        int versionCode = bmobObject.getInt(Storage.Column.VERSION_CODE);
        String category = bmobObject.getString(Storage.Column.CATEGORY);
        String desc = bmobObject.getString(Storage.Column.DESCRIPTION);
        int status = bmobObject.getInt(Storage.Column.STATUS);
        int weight = bmobObject.getInt(Storage.Column.WEIGHT);
        
        String apk = null;
        try
        {
            BmobFile apkFile = bmobObject.getBmobFile(Storage.Column.APK);
            apk = apkFile.getFileNameUrl();
        }
        catch (BmobException e)
        {
            e.printStackTrace();
        }
        
        String icon = null;
        try
        {
            BmobFile iconFile = bmobObject.getBmobFile(Storage.Column.ICON);
            icon = iconFile.getFileNameUrl();
        }
        catch (BmobException e)
        {
            e.printStackTrace();
        }
        
        App app = new App(objectId, packageName, name, versionCode, versionName, publish,
                category, status, weight, icon, apk, desc);
        return app;
    }
    
    /**
     * Uploads one feedback row with the text, the email and details about this app and device.
     */
    public void saveFeedback(Context context, String feedback, String email) throws BmobException
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        try
        {
            // Re-reads the info with GET_META_DATA so metaData is filled; if the lookup fails, the
            // context's own info is kept.
            applicationInfo = pm.getApplicationInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        
        String packageName = applicationInfo.packageName;
        String appName = applicationInfo.loadLabel(pm).toString();
        // These defaults are sent when the package info lookup below fails.
        int versionCode = 0;
        String versionName = "";
        Bundle metaData = applicationInfo.metaData;
        // Read from the manifest meta-data UMENG_CHANNEL; "" when there is no meta-data or no
        // such key.
        String channel = metaData == null ? "" : metaData.getString("UMENG_CHANNEL", "");
        String device = android.os.Build.MODEL;
        String sysVer = android.os.Build.VERSION.RELEASE;
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null)
            {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        BmobObject bmobObject = new BmobObject(Storage.TABLE_FEEDBACK);
        if (email == null)
            email = "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // When StringUtils.isNull accepts the id, the fixed text "unknow" is sent instead.
        if (StringUtils.isNull(imei))
            imei = "unknow";
        bmobObject.put(Storage.Column.FEEDBACK, feedback);
        bmobObject.put(Storage.Column.EMAIL, email);
        bmobObject.put(Storage.Column.APP_NAME, appName);
        bmobObject.put(Storage.Column.PACKAGE_NAME, packageName);
        bmobObject.put(Storage.Column.CHANNEL, channel);
        bmobObject.put(Storage.Column.DEVICE, device);
        bmobObject.put(Storage.Column.SYSTEM_VERSION, sysVer);
        bmobObject.put(Storage.Column.VERSION_CODE, versionCode);
        bmobObject.put(Storage.Column.VERSION_NAME, versionName);
        bmobObject.put(Storage.Column.IMEI, imei);
        // Save errors are printed and passed on, so the caller is told when nothing was stored.
        try
        {
            bmobObject.save();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Java's precise rethrow lets this catch of Exception rethrow while the method
            // declares only BmobException, since save is the only checked source here.
            throw e;
        }
    }
}
