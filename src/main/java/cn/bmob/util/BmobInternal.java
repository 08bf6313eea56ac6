/*
 * Keeps the service's shared settings in public static fields and refreshes them from the network.
 * init starts a thread that gathers device details, posts them as JSON to
 * serverUrl/apiVersion/init, and on a successful reply overwrites serverUrl, apiVersion, webHost,
 * remoteCode and remoteHost. Device collection also sets ANDROID_ID as a side effect. Until the
 * reply is parsed, readers see the defaults or null.
 */
package cn.bmob.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.bmob.Bmob;
import cn.bmob.config.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云平台内部类
 * 
 */

public final class BmobInternal {

    /**
     * Assigned only from field "f" of a successful init reply. It is null until then.
     */
    public static String remoteHost;

    /**
     * Assigned only from field "g" of a successful init reply.
     */
    public static String webHost;

    /**
     * Assigned only from field "i" of a successful init reply.
     */
    public static String remoteCode;

    // 服务器地址
    public static String serverUrl = "http://open.bmob.cn";

    // 当前版本
    public static String apiVersion = "1";

    /**
     * Set during device collection to the chosen device id, which can be null.
     */
    public static String ANDROID_ID;

    public static DateFormat createUtcDateFormat() {

        // The pattern ends with a space, so every formatted string carries a trailing space and
        // parsing expects one.
        DateFormat result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        // A zero offset makes the output UTC regardless of the device time zone.
        result.setTimeZone(new SimpleTimeZone(0, "GMT"));

        return result;
    }

    /**
     * 异步上报设备信息，并按服务器返回更新服务配置
     */
    public static void init(final Context context) {
        // The work runs on a new thread so the caller never blocks on the network. The only
        // results are the updated static fields.
        new Thread() {
            @Override
            public void run() {
                String ret = null;
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(serverUrl + "/" + apiVersion + "/" + "init");
                // Header "a" carries Bmob.applicationId.
                httpPost.setHeader("a", Bmob.applicationId);
                HttpParams httpParameters = new BasicHttpParams();
                // The limits are 30-second connect and read timeouts and a 40960-byte socket
                // buffer.
                HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                HttpConnectionParams.setSocketBufferSize(httpParameters, 8192 * 5);
                httpPost.setParams(httpParameters);
                String json = "";
                try {
                    json = buildInitJson(context);
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    // The device JSON travels as the form field "d", URL-encoded as UTF-8.
                    list.add(new BasicNameValuePair("d", json));
                    httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httpPost);

                    // Any status other than 404 has its body read, error codes included. On 404 or
                    // an IO failure, ret stays null and no field changes.
                    if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                        ret = EntityUtils.toString(response.getEntity());
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                // The client is created per call, so its connection manager is shut down here
                // whether or not the request succeeded.
                httpclient.getConnectionManager().shutdown();
                if (ret != null) {
                    try {
                        byte[] buf = ret.getBytes();
                        String str = new String(buf, "utf-8");
                        // Only a non-empty body that starts with "{" is parsed.
                        if (!str.equals("") && str.startsWith("{")) {
                            JSONObject objs = new JSONObject(str);
                            if (objs.toString().length() != 0) {
                                JSONObject js = objs.getJSONObject("r");
                                // Fields are assigned one at a time. If a later key is missing,
                                // JSONException stops the sequence: earlier fields keep their new
                                // values and later ones keep their old values.
                                if (js.getBoolean("rt")) {
                                    JSONObject jss = js.getJSONObject("data");
                                    serverUrl = jss.getString("a");
                                    apiVersion = jss.getString("b");
                                    webHost = jss.getString("g");
                                    // 字段h不保存，但必须存在
                                    jss.getString("h");
                                    remoteCode = jss.getString("i");
                                    remoteHost = jss.getString("f");
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    /**
     * Wraps the device data under "data" together with a fresh random UUID in "u" on every call.
     * "t" and "v" are fixed values. The method returns "" if any put fails.
     */
    private static String buildInitJson(Context context) {
        String result = "";
        DeviceInfo deviceInfo = collectDeviceInfo(context);
        JSONObject info = new JSONObject();
        JSONObject info1 = new JSONObject();
        try {
            info1.put("t", "0");
            info1.put("s", deviceInfo.getDeviceId());
            info1.put("n", deviceInfo.getNetworkType());
            info1.put("p", deviceInfo.getBrand());
            info1.put("x", deviceInfo.getModel());
            info1.put("o", deviceInfo.getOsVersion());
            info1.put("i", deviceInfo.getOperator());
            info1.put("d", deviceInfo.getResolution());
            info1.put("v", "v1.0.4Beta");
            info1.put("vc", deviceInfo.getVersionCode());
            info1.put("vn", deviceInfo.getVersionName());
            info.put("u", UUID.randomUUID().toString());
            info.put("data", info1);
            result = info.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills a DeviceInfo on a best-effort basis. Any exception ends collection and returns
     * whatever was set so far, so later fields such as the device id or network type may stay
     * unset.
     */
    private static DeviceInfo collectDeviceInfo(Context ctx) {
        DeviceInfo deviceInfo = new DeviceInfo();
        try {
            int deviceVersionCode = getVersionCode(ctx); // 获取应用的版本号如.1
            String deviceVersionName = getVersionName(ctx); // 获取应用的版本名称如:1.0.1
            deviceInfo.setVersionCode(deviceVersionCode);
            deviceInfo.setVersionName(deviceVersionName);
            // The permission list is a comma-joined string, so contains matches a substring of it.
            if (getRequestedPermissions(ctx).contains("android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String devicePhoneNumber = tm.getLine1Number();
                String deviceMNO = tm.getSubscriberId();
                if (deviceMNO != null) {
                    // The operator is the first five characters of the subscriber id. A shorter id
                    // throws, and the catch ends collection.
                    deviceInfo.setOperator(deviceMNO.substring(0, 5));
                }
                String deviceICCID = tm.getSimSerialNumber();
                deviceInfo.setSimSerialNumber(deviceICCID);
                String deviceNo = tm.getDeviceId();
            }
            deviceInfo.setOsVersion("Android:" + Build.VERSION.RELEASE);
            deviceInfo.setModel(Build.MODEL);
            deviceInfo.setBrand(Build.BRAND);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // The short side is written first, so 1080 by 1920 in either orientation gives
            // "1080*1920".
            if (dm.widthPixels < dm.heightPixels) {
                deviceInfo.setResolution(dm.widthPixels + "*" + dm.heightPixels);
            } else {
                deviceInfo.setResolution(dm.heightPixels + "*" + dm.widthPixels);
            }
            String id = android.provider.Settings.System.getString(ctx.getContentResolver(),
                    android.provider.Settings.System.ANDROID_ID);
            // When the ANDROID_ID setting is null, the SIM serial is used instead. That serial is
            // also null when phone state was not read.
            if (id != null) {
                deviceInfo.setDeviceId(id.trim());
            } else {
                deviceInfo.setDeviceId(deviceInfo.getSimSerialNumber());
            }
            ANDROID_ID = deviceInfo.getDeviceId();
            ConnectivityManager conn = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conn.getActiveNetworkInfo();
            // With no active network, net is null and the call throws, leaving the network type
            // unset. Wi-Fi gives "3", 3gwap or 3gnet gives "2", and any other non-empty extra info
            // gives "1". Null or empty extra info leaves the type unset.
            if (net.getTypeName().equals("WIFI")) {
                deviceInfo.setNetworkType("3");// wifi
            } else {
                String extra = net.getExtraInfo();
                if (extra != null && !extra.equals("")) {
                    if (extra.equals("3gwap") || extra.equals("3gnet")) {
                        deviceInfo.setNetworkType("2");
                    } else if (extra.equals("uninet") || extra.equals("uniwap")
                            || extra.equals("cmwap") || extra.equals("cmnet")
                            || extra.equals("ctwap") || extra.equals("ctnet")) {
                        deviceInfo.setNetworkType("1");
                    } else {
                        deviceInfo.setNetworkType("1");
                    }
                }
            }
            // Location is read only when a location permission is requested. Latitude and
            // longitude are not stored in deviceInfo.
            if (getRequestedPermissions(ctx).contains("android.permission.ACCESS_COARSE_LOCATION")
                    || getRequestedPermissions(ctx).contains(
                            "android.permission.ACCESS_FINE_LOCATION")) {
                LocationHelper loc = new LocationHelper(ctx);
                String latitude = loc.getLatitude();
                String longitude = loc.getLongitude();
            }
        } catch (Exception e) {
        }
        return deviceInfo;
    }

    /**
     * Joins the requested permissions with a trailing comma each, e.g. "A,B,". When the lookup
     * fails or no permissions are requested, permissions is null and the loop throws
     * NullPointerException, which collectDeviceInfo's catch absorbs.
     */
    private static String getRequestedPermissions(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        String[] permissions = null;
        StringBuffer perlist = new StringBuffer();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < permissions.length; i++) {
            perlist.append(permissions[i]).append(",");
        }
        return perlist.toString();
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            // A null or empty version name and any lookup failure both yield "".
            return (versionName == null || versionName.length() <= 0) ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A failed lookup returns 0.
            return pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 网络判断
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when a connectivity service exists and its active network is non-null
        // and available.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
