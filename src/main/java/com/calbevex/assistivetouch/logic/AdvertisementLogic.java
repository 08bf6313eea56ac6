/*
 * Fetches app promotions from a remote data interface, keeps one whose package is not on the
 * device, and builds a dialog that shows it. queryAdvertisements sends the channel, this app's
 * package name, a requested count and a fixed type of 1, then parses the JSON reply into
 * Advertisement objects. load runs that query on a background thread with a count of 3, shuffles
 * the result and stores the first uninstalled entry in the shared advertisement field. Callers
 * read it back with getAdvertisement and pass it to buildDialog, whose download button opens a
 * market listing or the ad's APK URL depending on its action code.
 */
package com.calbevex.assistivetouch.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.assistivetouch.bean.Advertisement;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.utils.ImageLoaderFactory;
import com.calbevex.simpletools.common.ui.DialogPlus;
import com.calbevex.simpletools.common.utils.ADUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementLogic {

    /**
     * Created on first call to getInstance; being public, it can also be read or replaced
     * directly.
     */
    public static AdvertisementLogic instance;
    /**
     * Written by the thread in load and read through getAdvertisement. It stays null until a
     * candidate is found, and a later load that finds none leaves the previous value in place.
     */
    private Advertisement advertisement;

    public static AdvertisementLogic getInstance() {
        if (instance == null) {
            instance = new AdvertisementLogic();
        }
        return instance;
    }

    /**
     * Returns null rather than an empty list in every failure case: a caught network exception, a
     * blank or literal "null" body, a status other than 200, an empty data array, or any
     * JSONException. It waits on the request's return value, which is why load calls it off the
     * calling thread.
     */
    public List<Advertisement> queryAdvertisements(Context ctx, int length) {
        String channel = ADUtils.getUmengChannel(ctx);
        String content = null;
        try {
            LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("channel", channel));
            params.add(new BasicNameValuePair("package_name", ctx.getPackageName()));
            params.add(new BasicNameValuePair("length", String.valueOf(length)));
            params.add(new BasicNameValuePair("type", String.valueOf(1)));
            content = DataInterfaceManager.getInstance(ctx).request("data/queryad", params);
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Trimming first means a body of only whitespace, or " null ", is also treated as no
        // reply.
        if (content == null || content.trim().equals("") || content.trim().equals("null")) {
            return null;
        }
        try {
            JSONObject callbackJsonObject = new JSONObject(content);
            // Any other status skips the parsing and falls through to the final null.
            if (callbackJsonObject.getInt("status") == 200) {
                JSONArray jsonArray = callbackJsonObject.getJSONArray("data");
                List<Advertisement> list = new ArrayList<Advertisement>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Every key is read with getInt or getString, which throw when a key is
                        // missing or has the wrong type, so one malformed entry discards the whole
                        // list.
                        int id = jsonObject.getInt("id");
                        String adPackageName = jsonObject.getString("ad_package_name");
                        int type = jsonObject.getInt("type");
                        int action = jsonObject.getInt("action");
                        String enTitle = jsonObject.getString("en_title");
                        String enDesc = jsonObject.getString("en_desc");
                        String cnTitle = jsonObject.getString("cn_title");
                        String cnDesc = jsonObject.getString("cn_desc");
                        String apkUrl = jsonObject.getString("apk_url");
                        String iconUrl = jsonObject.getString("icon_url");
                        String bannerUrl = jsonObject.getString("banner_url");
                        String data1 = jsonObject.getString("data1");
                        String data2 = jsonObject.getString("data2");
                        String data3 = jsonObject.getString("data3");
                        String data4 = jsonObject.getString("data4");
                        // The constructor order differs from the read order: id, type, action,
                        // package, the two cn fields, the two en fields, icon, banner, apk URL,
                        // then data1 to data4.
                        Advertisement ad = new Advertisement(id, type, action, adPackageName, cnTitle, cnDesc, enTitle, enDesc, iconUrl, bannerUrl, apkUrl, data1, data2, data3, data4);
                        list.add(ad);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns at once; the result appears later in the shared field, so a getAdvertisement call
     * made right after this may still see null or an older value.
     */
    public void load(final Context ctx) {
        new Thread() {
            @Override
            public void run() {
                final List<Advertisement> list = queryAdvertisements(ctx, 3);
                if (list == null || list.isEmpty()) return;
                // Shuffling varies the pick between runs; with A installed and B and C not, either
                // B or C may be stored.
                Collections.shuffle(list);
                PackageManager pm = ctx.getPackageManager();
                // Pick the first advertised app that is not installed yet
                for (Advertisement advertisement : list) {
                    PackageInfo packageInfo = null;
                    try {
                        // getPackageInfo throws NameNotFoundException when the package is absent,
                        // so the catch is the usual not-installed path.
                        packageInfo = pm.getPackageInfo(advertisement.getAdPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        setAdvertisement(advertisement);
                        return;
                    }
                    // A null result is handled the same way as a missing package.
                    if (packageInfo == null) {
                        setAdvertisement(advertisement);
                        return;
                    }
                }
            }
        }.start();
    }


    /**
     * Builds the dialog but does not show it; the caller must do that. The positive button carries
     * the exit label and hands clicks to the given listener.
     */
    public DialogPlus buildDialog(final Activity activity, final Advertisement advertisement, DialogInterface.OnClickListener onClickListener) {
        DialogPlus.Builder builder = new DialogPlus.Builder(activity);
        builder.setTitle(R.string.free_for_you);
        builder.setPositiveButton(activity.getString(R.string.dialog_exit_ad_exit), onClickListener);
        // The view is inflated without a parent because the dialog builder takes it as content.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exit_ad, null);
        ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
        ImageLoaderFactory.getInstance(activity).displayImage(advertisement.getBannerUrl(), ivBanner, ImageLoaderFactory.getDefaultDisplayImageOptions());
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ImageLoaderFactory.getInstance(activity).displayImage(advertisement.getIconUrl(), ivIcon, ImageLoaderFactory.getDefaultDisplayImageOptions());

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(advertisement.getTitle());

        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        tvDesc.setText(advertisement.getDesc());

        view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Action 1 opens a market listing and action 2 opens the APK URL; any other code
                // makes the button do nothing.
                switch (advertisement.getAction()) {
                    case 1:
                        // The "gm" channel opens the listing in Google Play directly
                        String channel = ADUtils.getChannel(v.getContext());
                        try {
                            if (channel.equalsIgnoreCase("gm")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + advertisement.getAdPackageName()));
                                intent.setPackage("com.android.vending");//指向Google Play
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + advertisement.getAdPackageName()));
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, R.string.error_no_market_client, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        String apkUrl = advertisement.getApkUrl();
                        // A null or empty URL leaves the click with no effect.
                        if (apkUrl != null && !apkUrl.equals("")) {
                            Uri uri = Uri.parse(apkUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                        break;
                }
            }
        });
        builder.setContentView(view);
        DialogPlus dialog = builder.create();
        return dialog;
    }


    /**
     * Null until the thread in load has stored a candidate.
     */
    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }
}
