package com.calbevex.assistivetouch.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.loopj.android.http.RequestParams;
import com.calbevex.assistivetouch.utils.SyncHttpClient;
import com.calbevex.simpletools.common.utils.ADUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketLogic {
	public static MarketLogic instance;

	public static MarketLogic getInstance(Context context) {
		return instance;
	}

	/**
	 * Channel names are compared without regard to case.
	 */
	public static boolean isNoOfferChannel(Context context) {
		String channel = ADUtils.getUmengChannel(context);
		return "m360".equalsIgnoreCase(channel) || "360".equalsIgnoreCase(channel) || "anzhi".equalsIgnoreCase(channel) || "mm".equalsIgnoreCase(channel);
	}

	/**
	 * 判断当前应用广告是否可展示,360等市场不给投放
	 *
	 * @param context
	 * @return
	 */
	public static boolean isOfferEnable(Context context) {
		// Other channels show offers unconditionally; listed channels only after the stored pass
		// flag is set.
		boolean is_offer_enable = true;
		if (isNoOfferChannel(context)) {
			is_offer_enable = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_market_pass", false);
		}
		return is_offer_enable;
	}

	/**
	 * Asks the server whether this channel, package and version passed review; version 0 is sent
	 * when the package lookup fails.
	 */
	public static void updateWhetherMarketPass(Context context) {
		try {
			String package_name = context.getPackageName();
			int version_code = 0;
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(package_name, 0);
				version_code = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String channel = ADUtils.getUmengChannel(context);
			SyncHttpClient syncHttpClient = new SyncHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("channel", channel);
			requestParams.put("package_name", package_name);
			requestParams.put("version_code", String.valueOf(version_code));
			String result = syncHttpClient.get("http://market-check.example/data/querywhethermarketpass", requestParams);
			// Empty or "null" responses leave the stored flag unchanged.
			if (result == null || result.trim().equals("") || result.trim().equals("null")) {
				return;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				if (status == 200) {
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					int pass = dataJsonObject.getInt("pass");

					// The flag is only ever set to true here, never cleared.
					if (pass == 1) {
						context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("is_market_pass", true).commit();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
