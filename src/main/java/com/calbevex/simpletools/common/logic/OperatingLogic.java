/*
 * Runs in-app promotion: a rate-this-app dialog and a dialog recommending another app. The
 * recommend flow runs in order: isOperatingAvailable waits 24 hours after this version is first
 * seen, loadRecommend picks a shuffled, not-installed app from the Bmob t_recommend table and
 * keeps it in the singleton's recommend field, prepareRecommend downloads its icon and publicize
 * images into the cache directory, isRecommendPrepared checks that both files exist, and
 * showRecommend builds the dialog from them. The last three methods each rebuild the same
 * objectId-based cache file names, so those names must stay in step.
 */
package com.calbevex.simpletools.common.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.BmobException;
import cn.bmob.BmobFile;
import cn.bmob.BmobObject;
import cn.bmob.BmobQuery;

import com.calbevex.simpletools.common.R;
import com.calbevex.simpletools.common.bean.Recommend;
import com.calbevex.simpletools.common.exception.ServerErrorException;
import com.calbevex.simpletools.common.ui.DialogPlus;
import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.PackageUtils;
import com.calbevex.simpletools.common.utils.StringUtils;
import com.calbevex.simpletools.common.utils.UrlConnectionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class OperatingLogic {
	/**
	 * Created on the first getInstance call; that one object also carries the shared recommend
	 * field.
	 */
	public static OperatingLogic instance;
	/**
	 * Last result of loadRecommend, which may be null when nothing qualified or the query failed.
	 */
	private Recommend recommend;

	public static OperatingLogic getInstance() {
		if (instance == null) {
			instance = new OperatingLogic();
		}
		return instance;
	}

	public void showRateDialog(final Activity activity, int iconId, int titleId, int messageId) {
		DialogPlus.Builder builder = new DialogPlus.Builder(activity);
		builder.setIcon(iconId);
		builder.setTitle(titleId);
		builder.setMessage(messageId);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// BUTTON_POSITIVE is wired to not_now, and BUTTON_NEGATIVE to rate.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					try {
						// The rated flag is set before startActivity, so it stays set even when no
						// market app exists and the catch below runs.
						AndroidUtils.setRated(activity.getApplicationContext(), true);
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						// The toast layout and message are looked up by resource name in the
						// activity's own package at run time, not through R fields.
						Toast.show(activity.getApplicationContext(), activity.getResources().getIdentifier("toast_text_base",
								"layout", activity.getComponentName().getPackageName()), activity.getString(activity.getResources()
								.getIdentifier("error_no_market_client", "string", activity.getComponentName().getPackageName())));
					}
				}
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(R.string.rate, listener);
		builder.setPositiveButton(R.string.not_now, listener);
		builder.create().show();
	}

	/**
	 * 是否可以进行运营推广 在安装24小时的用户才进行运营推广
	 */
	public boolean isOperatingAvailable(Context context) {
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		PackageInfo packInfo = PackageUtils.getPackageInfo(context);
		// The key includes versionCode, so each new version code starts its own 24-hour wait.
		String key = "install_time_" + packInfo.versionCode;
		long installTime = sp.getLong(key, 0);
		// The first call only records the current time and returns false; promotion can open only
		// on a later call.
		if (installTime == 0) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(key, System.currentTimeMillis());
			editor.commit();
		} else {
			// 24 * 3600 * 1000 = 86,400,000 ms fits in an int; with a stored time T, a call at T +
			// 86,400,001 returns true and one at T + 86,400,000 returns false.
			if (System.currentTimeMillis() > installTime + 24 * 3600 * 1000) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取推荐应用信息 （在子线程中执行）
	 */
	public Recommend loadRecommend(Context context) {
		Recommend result = null;

		BmobQuery query = new BmobQuery("t_recommend");
		// Only rows whose weight equals 10 can be chosen.
		query.whereEqualTo("weight", 10);
		try {
			ArrayList<BmobObject> rList = query.find();

			if (rList != null && rList.size() > 0) {
				// Shuffling before taking the first eligible row lets separate calls pick
				// different apps.
				Collections.shuffle(rList);

				PackageManager pm = context.getPackageManager();

				for (int i = 0; i < rList.size(); i++) {
					BmobObject bo = rList.get(i);
					String packageName = bo.getString("package_name");
					// The check uses contains on both names, so any two packages under
					// com.calbevex.easytouch count as the same app and are skipped.
					if (isBothEasyTouch(context.getPackageName(), packageName)) {
						continue;
					}
					ApplicationInfo info = null;
					try {
						// NameNotFoundException leaves info null, meaning the app is not
						// installed; a non-null info means it is installed and the row is skipped.
						info = pm.getApplicationInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					if (info != null) {
						continue;
					}

					String objectId = bo.getObjectId();
					String cName = bo.getString("c_name");
					String eName = bo.getString("e_name");
					String cDesc = bo.getString("c_desc");
					String eDesc = bo.getString("e_desc");
					String iconUrl = null;
					try {
						BmobFile icon = bo.getBmobFile("icon");
						if (icon != null) {
							iconUrl = icon.getFileNameUrl();
							// String.replace swaps every occurrence of "null" in the URL, not just
							// the prefix.
							if (iconUrl.startsWith("null")) {// 前缀为null时替换为http://file.bmob.cn
								iconUrl = iconUrl.replace("null", "http://file.bmob.cn");
							}
						}
					} catch (Exception e) {
					}
					String publicizeUrl = null;
					try {
						BmobFile publicize = bo.getBmobFile("publicize");
						if (publicize != null) {
							publicizeUrl = publicize.getFileNameUrl();
							if (publicizeUrl.startsWith("null")) {// 前缀为null时替换为http://file.bmob.cn
								publicizeUrl = publicizeUrl.replace("null", "http://file.bmob.cn");
							}
						}
					} catch (Exception e) {
					}
					String apkUrl = null;
					try {
						BmobFile apkFile = bo.getBmobFile("apk");
						if (apkFile != null) {
							apkUrl = apkFile.getFileNameUrl();
							if (apkUrl.startsWith("null")) {// 前缀为null时替换为http://file.bmob.cn
								apkUrl = apkUrl.replace("null", "http://file.bmob.cn");
							}
						}
					} catch (Exception e) {
					}
					// Reached only by the first row that passes both checks; the break below stops
					// the loop there, so at most one app is returned.
					result = new Recommend();
					result.objectId = objectId;
					result.packageName = packageName;
					// A default locale language of "zh" picks the c_ fields; any other language
					// picks the e_ fields.
					if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
						result.description = cDesc;
						result.name = cName;
					} else {
						result.description = eDesc;
						result.name = eName;
					}
					result.iconUrl = iconUrl;
					result.publicizeUrl = publicizeUrl;
					result.apkUrl = apkUrl;
					System.out.println(result.packageName);
					System.out.println(result.name);
					System.out.println(result.description);
					System.out.println(result.iconUrl);
					System.out.println(result.publicizeUrl);
					break;
				}
			}
		} catch (BmobException e) {
			e.printStackTrace();
		}
		// Stored even when result is null, which clears any app kept from an earlier call.
		setRecommend(result);
		return result;
	}

	/** 是否双方都为宜点 */
	private boolean isBothEasyTouch(String pn1, String pn2) {
		return pn1.contains("com.calbevex.easytouch") && pn2.contains("com.calbevex.easytouch");
	}

	/** 缓存所有的icon以及publicize */
	public void prepareRecommend(Context context, Recommend recommend) {
		String iconUrl = recommend.iconUrl;
		String publicizeUrl = recommend.publicizeUrl;
		// Files go in the app cache directory under the recommend's objectId, the same names
		// isRecommendPrepared and showRecommend build.
		String prePath = context.getCacheDir().getAbsolutePath() + "/";

		try {
			if (!StringUtils.isNull(iconUrl)) {
				String iconPath = prePath + recommend.objectId + "_r_icon.jpg";
				File iconFile = new File(iconPath);
				// 只有当本地文件不存在或者不可读时,发起网络请求获取
				if (!iconFile.exists() || !iconFile.canRead()) {
					// Downloading to a .tmp name and renaming after keeps a half-written file from
					// counting as present in isRecommendPrepared, which checks existence only.
					String tmpIconPath = iconPath + ".tmp";
					File tmpIconFile = UrlConnectionUtils.requestGet2File(iconUrl, tmpIconPath);
					if (tmpIconFile != null && tmpIconFile.exists()) {
						tmpIconFile.renameTo(iconFile);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServerErrorException e) {
			e.printStackTrace();
		}

		// A separate try lets the publicize image still download when the icon download throws.
		try {
			if (!StringUtils.isNull(publicizeUrl)) {
				String publicizePath = prePath + recommend.objectId + "_r_pub.jpg";
				File pubFile = new File(publicizePath);
				if (!pubFile.exists() || !pubFile.canRead()) {
					String tmpPubPath = publicizePath + ".tmp";
					File tmpPubFile = UrlConnectionUtils.requestGet2File(publicizeUrl, tmpPubPath);
					if (tmpPubFile != null && tmpPubFile.exists()) {
						tmpPubFile.renameTo(pubFile);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServerErrorException e) {
			e.printStackTrace();
		}
	}

	public boolean isRecommendPrepared(Context context, Recommend recommend) {
		boolean result = false;
		// A null recommend gives false.
		if (recommend != null) {
			String prePath = context.getCacheDir().getAbsolutePath() + "/";
			String iconPath = prePath + recommend.objectId + "_r_icon.jpg";
			String pubPath = prePath + recommend.objectId + "_r_pub.jpg";

			File iconFile = new File(iconPath);
			File pubFile = new File(pubPath);
			// Both images are needed; a recommend with an empty publicize URL or icon URL is never
			// downloaded for that image and so never reports prepared.
			if (iconFile.exists() && pubFile.exists()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reads the cached images by the same objectId names, so it expects prepareRecommend to have
	 * finished first.
	 */
	public void showRecommend(final Activity activity, final Recommend recommend, int layoutId, final Runnable onBackRunnable) {
		String prePath = activity.getCacheDir().getAbsolutePath() + "/";
		String iconPath = prePath + recommend.objectId + "_r_icon.jpg";
		String pubPath = prePath + recommend.objectId + "_r_pub.jpg";

		DialogPlus.Builder builder = new DialogPlus.Builder(activity);
		builder.setTitle(R.string.free_for_you);

		// The close button and the back key share one outcome: run onBackRunnable if given,
		// otherwise finish the activity.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onBackRunnable != null) {
					dialog.dismiss();
					onBackRunnable.run();
				} else {
					dialog.dismiss();
					activity.finish();
				}
			}
		};
		builder.setPositiveButton(R.string.close_app, listener);

		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(layoutId, null);
		Bitmap pub = BitmapFactory.decodeFile(pubPath);
		BitmapDrawable pubDrawable = new BitmapDrawable(pub);
		v.findViewById(R.id.lay_dialog).setBackgroundDrawable(pubDrawable);

		Bitmap iconBm = BitmapFactory.decodeFile(iconPath);
		BitmapDrawable iconDrawable = new BitmapDrawable(iconBm);
		ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
		iv_icon.setImageDrawable(iconDrawable);

		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.setText(recommend.name);

		TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
		tv_desc.setText(recommend.description);

		v.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "recommend");
				String channel = ADUtils.getChannel(v.getContext());
				try {
					// Channel "gm" limits the market intent to the com.android.vending package;
					// any other channel lets whatever app handles market links open it.
					if (channel.equalsIgnoreCase("gm")) {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("market://details?id=" + recommend.packageName));
						intent.setPackage("com.android.vending");
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("market://details?id=" + recommend.packageName));
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					Toast.show(activity, R.layout.toast_text_base, activity.getString(R.string.error_no_market_client));
				}
			}
		});
		builder.setContentView(v);
		DialogPlus alert = builder.create();
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down of Back is handled; returning true consumes it so the dialog
				// does not also run its own back handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (onBackRunnable != null) {
						dialog.dismiss();
						onBackRunnable.run();
					} else {
						dialog.dismiss();
						activity.finish();
					}
					result = true;
				}
				return result;
			}
		});
		alert.show();
	}

	public Recommend getRecommend() {
		return recommend;
	}

	public void setRecommend(Recommend recommend) {
		this.recommend = recommend;
	}

}
