/*
 * Runs the floating assistive-touch button and its full-screen panel window as a long-lived
 * foreground service. onCreate builds the hidden panel window, the grid animations and the icon
 * maps, shows the floating button, registers one receiver for app, screen, battery, network and
 * custom broadcasts, and enters the foreground. A gesture on the button looks up a configured
 * Action; opening the panel shows the window and animates one 3x3 panel in, and each panel button
 * acts, launches an activity or swaps panels through closeAndShowPanel. The panels and iconBeans
 * maps, displayingLayId and the shared per-cell animations are state every panel switch reads, and
 * view work runs on the main-thread handler. The launchable-app list is rebuilt on a background
 * thread into static fields, with isLoadedApps false while a rebuild runs.
 */
package com.calbevex.assistivetouch.holo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.calbevex.assistivetouch.adapter.MainPanelAdapter;
import com.calbevex.assistivetouch.bean.Action;
import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.assistivetouch.bean.Favor;
import com.calbevex.assistivetouch.bean.IconBean;
import com.calbevex.assistivetouch.bean.MainPanelBean;
import com.calbevex.assistivetouch.bean.SettingBean;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.EasyTouchLogic;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.assistivetouch.ui.FloatImageButton;
import com.calbevex.assistivetouch.utils.FontConversion;
import com.calbevex.assistivetouch.utils.NetworkUtils;
import com.calbevex.assistivetouch.utils.PinyinToolkit;
import com.calbevex.assistivetouch.utils.Trigger;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.common.utils.FileUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.common.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import common.shere.jpush.JPushManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the click and long-click listener for the panel buttons, dispatching on the view
 * id.
 */
public class EasyTouchService extends Service implements OnClickListener, OnLongClickListener {

	/**
	 * Obtained in onCreate before initUI, which adds the panel window through it; onDestroy
	 * removes both added views through it.
	 */
	public WindowManager windowManager;
	/**
	 * Full-screen translucent root of the panel window; GONE while the floating button shows,
	 * VISIBLE while a panel is open.
	 */
	private ViewGroup windowView;
	/**
	 * Panel container inside windowView; every panel layout and button is looked up through it.
	 */
	public View floatingDialog;
	/**
	 * Pager holding the main and second panels; reaching page 1 records that the second panel has
	 * been seen.
	 */
	private ViewPager layMainCustom;
	/**
	 * 浮动按钮
	 */
	private FloatImageButton easytouchButton;
	/**
	 * Maps a panel layout id to its icons in ring order; closeAndShowPanel and beforeShowStarted
	 * iterate these lists without a null check, and ACTION_OPEN_TOUCH only opens ids present as
	 * keys.
	 */
	public HashMap<Integer, ArrayList<IconBean>> panels = new HashMap<Integer, ArrayList<IconBean>>();
	/**
	 * Maps a button view id to its IconBean across all panels; setting and favorite handlers
	 * resolve clicks through it, and the favorite handlers ignore an id absent here.
	 */
	public HashMap<Integer, IconBean> iconBeans = new HashMap<Integer, IconBean>();
	private ThemeLogic themeLogic;
	public AssistiveTouchLogic assistiveTouchLogic;
	/**
	 * Animation length in milliseconds from AssistiveTouchLogic; also the delay before a new panel
	 * appears, before the window hides and before a chosen app launches. Reloaded on
	 * ACTION_ANIMATION_SETTING_CHANGED.
	 */
	private int animDuration;
	/**
	 * Id of the panel last shown, so closeTouch(true) knows whose icons to animate out. Zero until
	 * the first panel opens, and not reset on close.
	 */
	private int displayingLayId;

	public EasyTouchService() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The button gets the new configuration only while visible; while the open panel or the
		// notification hides it, the change is not forwarded.
		if(easytouchButton != null && easytouchButton.getVisibility() == View.VISIBLE) {
			easytouchButton.configurationChanged(newConfig);
		}
	}
	
	/**
	 * Returns null: the service is only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Order matters here: windowManager and themeLogic must be set before initUI adds and themes
	 * the window, animDuration before initAnimations builds the tables, and the reflective
	 * foreground lookups before startForegroundCompat uses them. initIcons only posts its work, so
	 * the icon maps fill in once onCreate returns to the main looper.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		assistiveTouchLogic = AssistiveTouchLogic.getInstance();
		animDuration = assistiveTouchLogic.getAnimDuration(getApplicationContext());
		themeLogic = ThemeLogic.getInstance(getApplicationContext());

		initUI();
		initAnimations();
		initIcons();
		showEasytouchButton();

		// Custom actions, locale, screen, battery and connectivity share one filter; battery
		// changes are sticky, so the current level is delivered as soon as the receiver registers.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_APP_LAUNCHER_CHANGED);
		intentFilter.addAction(ACTION_BUTTON_SHOW);
		intentFilter.addAction(ACTION_SETTING_CHANGED);
		intentFilter.addAction(ACTION_ANIMATION_SETTING_CHANGED);
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(ACTION_OPEN_TOUCH);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);

		// Package add and remove broadcasts carry a package: data URI, and a filter without a data
		// scheme would not match them, so they get their own filter on the same receiver.
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		registerReceiver(broadcastReceiver, intentFilter);

		// A failed lookup leaves its Method null; startForegroundCompat and stopForegroundCompat
		// pick their branch by which of these are set.
		Class<?> serviceClass = getClass();
		try {
			setForeground = serviceClass.getMethod("setForeground", setForegroundSignature);
		} catch (Exception e) {
		}
		try {
			startForeground = serviceClass.getMethod("startForeground", startForegroundSignature);
		} catch (Exception e) {
		}
		try {
			stopForeground = serviceClass.getMethod("stopForeground", stopForegroundSignature);
		} catch (Exception e) {
		}

		// Enters the foreground with id 10001 and an empty Notification, or through setForeground
		// where startForeground was not found.
		startForegroundCompat(10001, null);

		// Starts the first background build of the launcher list.
		updateAppLauncher();
		
		// Copies two asset files into the app's private files directory off the main thread; each
		// copy has its own try, so one failing does not stop the other.
		new Thread(){
			public void run() {
				try {
					String targetFilePath = getFilesDir().getAbsolutePath() + "/admob_p.apk";
					InputStream is = getAssets().open("admob_p.apk");
					FileUtils.copy(is, targetFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try {
					String fileName;
					// Either jar asset is written under the same target name, so the path in
					// getFilesDir does not depend on the SDK level.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						fileName = "admob_jb.jar";
					} else {
						fileName = "admob.jar";
					}
					String targetFilePath = getFilesDir().getAbsolutePath() + "/admob.jar";
					InputStream is = getAssets().open(fileName);
					FileUtils.copy(is, targetFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Unregistering once removes both filter registrations of the shared receiver. Each removeView
	 * is guarded separately, so a view that is not attached does not stop the other removal or the
	 * release calls below.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		if (windowManager != null) {
			try {
				windowManager.removeView(windowView);
			} catch (Exception e) {
			}

			try {
				windowManager.removeView(easytouchButton);
			} catch (Exception e) {
			}
		}
		
		EasyTouchLogic.getInstance().release();
		ThemeLogic.getInstance(getApplicationContext()).release();
		JPushManager.stop(getApplicationContext());
	}

	/**
	 * Inflates the panel window, adds it hidden and wires every panel control; the icon maps and
	 * sub-panel theming are filled in later by initIcons.
	 */
	private void initUI() {
		windowView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_easytouch, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The window type places it above other apps, and FLAG_NOT_FOCUSABLE keeps key focus with
		// the app below.
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		params.windowAnimations = android.R.style.Animation_Dialog;
		params.format = PixelFormat.TRANSLUCENT;
		// No brightness override for this window.
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		windowView.setLayoutParams(params);
		// A tap on the dimmed area outside the dialog closes the panel with animation.
		windowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTouch(true);
			}
		});
		floatingDialog = windowView.findViewById(R.id.lay_easytouch);
		// The empty listener makes the dialog clickable, so taps on its background are consumed
		// there instead of reaching windowView and closing the panel.
		floatingDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		floatingDialog.setBackgroundDrawable(themeLogic.getThemeDrawable(getApplicationContext(), "bg_touch"));
		// Added hidden; openTouch makes it visible.
		windowView.setVisibility(View.GONE);
		windowManager.addView(windowView, params);

		layMainCustom = (ViewPager)floatingDialog.findViewById(R.id.lay_main_custom);
		layMainCustom.setAdapter(new MainPanelAdapter(this));
		layMainCustom.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Page 1 is the second panel; once it is reached, openTouch stops showing the
				// swipe hint toast.
				if(position == 1) {
					AndroidUtils.setSharedPreferencesBooleanValue(getApplicationContext(), "selected_second_panel", true);
				}
			}
		});
		
		// Setting buttons route through this service's onClick, which passes them to
		// onSettingButtonClick.
		floatingDialog.findViewById(R.id.btn_back_setting).setOnClickListener(this);
		View button = floatingDialog.findViewById(R.id.btn_setting_1);
		button.setOnClickListener(this);
		floatingDialog.findViewById(R.id.btn_setting_2).setOnClickListener(this);
		floatingDialog.findViewById(R.id.btn_setting_3).setOnClickListener(this);
		floatingDialog.findViewById(R.id.btn_setting_4).setOnClickListener(this);
		floatingDialog.findViewById(R.id.btn_setting_5).setOnClickListener(this);
		floatingDialog.findViewById(R.id.btn_setting_6).setOnClickListener(this);
		floatingDialog.findViewById(R.id.btn_setting_7).setOnClickListener(this);
		floatingDialog.findViewById(R.id.btn_setting_8).setOnClickListener(this);

		floatingDialog.findViewById(R.id.btn_back_favor).setOnClickListener(this);
		// Favorite slots also take long clicks, which onLongClick sends to onFavorIconLongClicked
		// to empty a filled slot.
		button = floatingDialog.findViewById(R.id.btn_app_1);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		button = floatingDialog.findViewById(R.id.btn_app_2);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		button = floatingDialog.findViewById(R.id.btn_app_3);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		button = floatingDialog.findViewById(R.id.btn_app_4);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		button = floatingDialog.findViewById(R.id.btn_app_5);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		button = floatingDialog.findViewById(R.id.btn_app_6);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		button = floatingDialog.findViewById(R.id.btn_app_7);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		button = floatingDialog.findViewById(R.id.btn_app_8);
		button.setOnClickListener(this);
		button.setLongClickable(true);
		button.setOnLongClickListener(this);

		floatingDialog.findViewById(R.id.btn_back_screen_lightness).setOnClickListener(this);
		CheckBox cbAutoScreenLightness = (CheckBox) floatingDialog.findViewById(R.id.cb_auto_screen_lightness);
		// Checking auto brightness hides the manual bar (INVISIBLE keeps its space in the layout)
		// and stores the mode through AssistiveTouchLogic.
		cbAutoScreenLightness.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				SeekBar sbScreenLightness = (SeekBar) floatingDialog.findViewById(R.id.sb_screen_lightness);
				if (isChecked) {
					sbScreenLightness.setVisibility(View.INVISIBLE);
				} else {
					sbScreenLightness.setVisibility(View.VISIBLE);
				}

				assistiveTouchLogic.setAutoBrightnessEnable(getApplicationContext(), isChecked);
			}
		});
		SeekBar sbScreenLightness = (SeekBar) floatingDialog.findViewById(R.id.sb_screen_lightness);
		sbScreenLightness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Brightness is saved only when the drag ends, floored at 30 on the 0 to 255 scale
				// set in beforeShowStarted, so a drag down to 10 stores 30.
				int lightness = seekBar.getProgress();
				if (lightness < 30) {
					lightness = 30;
				}
				assistiveTouchLogic.saveScreenBrightness(getApplicationContext(), lightness);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		SeekBar sbScreenTimeout = (SeekBar) floatingDialog.findViewById(R.id.sb_screen_timeout);
		// Seven steps, 0 to 6, each doubling a 15 second base.
		sbScreenTimeout.setMax(6);
		sbScreenTimeout.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags write the setting; setProgress from beforeShowStarted also
				// triggers this callback, with fromUser false.
				if(fromUser) {
					// timeout = 15000 * 2^progress: progress 0 gives 15 s, 2 gives 60 s, 6 gives
					// 960000 ms, shown as 16 minutes.
					int timeout = 15000;
					for(int i=0; i<progress; i++) {
						timeout = timeout * 2;
					}
					assistiveTouchLogic.setScreentimeout(getApplicationContext(), timeout);
					
					String timeoutText;
					// Below one minute the label is in seconds, otherwise in whole minutes by
					// integer division, so 120000 ms reads as 2 minutes.
					if(timeout < (60*1000)) {
						timeoutText = getString(R.string.screen_timeout_second, timeout/1000);
					} else {
						timeoutText = getString(R.string.screen_timeout_minutes, timeout/60000);
					}
					TextView tvScreenTimeout = (TextView) floatingDialog.findViewById(R.id.tv_screen_timeout);
					tvScreenTimeout.setText(timeoutText);
				}
			}
		});

		floatingDialog.findViewById(R.id.btn_back_volumn).setOnClickListener(this);
		// One listener serves all four volume bars; the bar's id picks the stream, defaulting to
		// music for any other id, and the level is applied only when the drag ends, with the
		// system volume UI shown.
		OnSeekBarChangeListener onVolumnSeekBarChangeListener = new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int type = AudioManager.STREAM_MUSIC;
				switch (seekBar.getId()) {
					case R.id.sb_volumn_media:
						type = AudioManager.STREAM_MUSIC;
						break;
					case R.id.sb_volumn_ringer:
						type = AudioManager.STREAM_RING;
						break;
					case R.id.sb_volumn_system:
						type = AudioManager.STREAM_SYSTEM;
						break;
					case R.id.sb_volumn_notification:
						type = AudioManager.STREAM_NOTIFICATION;
						break;
				}
				int volumn = seekBar.getProgress();
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(type, volumn, AudioManager.FLAG_SHOW_UI);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		};

		// Each bar's maximum is its stream's own maximum, so progress maps one to one onto volume
		// steps; current levels are loaded in beforeShowStarted.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SeekBar sbVolumeMedia = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_media);
		sbVolumeMedia.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sbVolumeMedia.setOnSeekBarChangeListener(onVolumnSeekBarChangeListener);

		SeekBar sbVolumeRinger = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_ringer);
		sbVolumeRinger.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		sbVolumeRinger.setOnSeekBarChangeListener(onVolumnSeekBarChangeListener);

		SeekBar sbVolumeSystem = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_system);
		sbVolumeSystem.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
		sbVolumeSystem.setOnSeekBarChangeListener(onVolumnSeekBarChangeListener);

		SeekBar sbVolumeNotification = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_notification);
		sbVolumeNotification.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
		sbVolumeNotification.setOnSeekBarChangeListener(onVolumnSeekBarChangeListener);
	}

	/**
	 * Builds the icon lists and the panels/iconBeans maps on the main thread, which also reads them
	 * and owns the views, right after onCreate. closeAndShowPanel,
	 * onSettingButtonClick and the favorite handlers depend on these entries. The eight setting
	 * and favorite buttons trace the outer ring of the 3x3 grid, leaving the centre cell unused,
	 * and each back button sits at (1, 0).
	 */
	private void initIcons() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				ArrayList<IconBean> icons = new ArrayList<IconBean>();
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_1, R.id.lay_setting, 0, 0).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_2, R.id.lay_setting, 1, 0).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_3, R.id.lay_setting, 2, 0).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_4, R.id.lay_setting, 2, 1).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_5, R.id.lay_setting, 2, 2).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_6, R.id.lay_setting, 1, 2).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_7, R.id.lay_setting, 0, 2).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				icons.add(IconBean.create(floatingDialog, R.id.btn_setting_8, R.id.lay_setting, 0, 1).setTextColor(
						themeLogic.getColorStateList(getApplicationContext(), "selector_color_icon_switch")));
				// Both maps must be filled before any of these panels opens, since
				// closeAndShowPanel iterates panels.get(layId) directly.
				panels.put(R.id.lay_setting, icons);
				for (IconBean iconBean : icons) {
					iconBeans.put(iconBean.id, iconBean);
				}

				ImageView ivBack = (ImageView) floatingDialog.findViewById(R.id.btn_back_setting);
				ivBack.setImageDrawable(themeLogic.getThemeDrawable(getApplicationContext(), "selector_ic_back"));

				// The brightness and volume sub-panels each hold only their back button in the
				// animated grid; their bars and labels are themed here but not animated per cell.
				icons = new ArrayList<IconBean>();
				icons.add(IconBean.create(floatingDialog, R.id.btn_back_screen_lightness, R.id.lay_screen_lightness, 1,
						0));
				for (IconBean iconBean : icons) {
					iconBeans.put(iconBean.id, iconBean);
				}
				panels.put(R.id.lay_screen_lightness, icons);

				ThemeLogic.setImageDrawable(getApplicationContext(), (ImageView) floatingDialog
						.findViewById(R.id.btn_back_screen_lightness), "selector_ic_back");
				ThemeLogic.setImageDrawable(getApplicationContext(), (ImageView) floatingDialog
						.findViewById(R.id.iv_ic_screen_lightness), "ic_screen_lightness");
				ThemeLogic.setTextColor(getApplicationContext(), (TextView) floatingDialog
						.findViewById(R.id.cb_auto_screen_lightness), "color_icon_text");

				ThemeLogic.setImageDrawable(getApplicationContext(), (ImageView) floatingDialog
						.findViewById(R.id.iv_ic_screen_timeout), "ic_screen_timeout");
				ThemeLogic.setTextColor(getApplicationContext(), (TextView) floatingDialog
						.findViewById(R.id.tv_screen_timeout), "color_icon_text");

				icons = new ArrayList<IconBean>();
				icons.add(IconBean.create(floatingDialog, R.id.btn_back_volumn, R.id.lay_volumn, 1, 0));
				for (IconBean iconBean : icons) {
					iconBeans.put(iconBean.id, iconBean);
				}
				panels.put(R.id.lay_volumn, icons);

				ThemeLogic.setTextColor(getApplicationContext(), (TextView) floatingDialog
						.findViewById(R.id.tv_volumn_media), "color_icon_text");
				ThemeLogic.setTextColor(getApplicationContext(), (TextView) floatingDialog
						.findViewById(R.id.tv_volumn_notification), "color_icon_text");
				ThemeLogic.setTextColor(getApplicationContext(), (TextView) floatingDialog
						.findViewById(R.id.tv_volumn_ringer), "color_icon_text");
				ThemeLogic.setTextColor(getApplicationContext(), (TextView) floatingDialog
						.findViewById(R.id.tv_volumn_system), "color_icon_text");

				icons = new ArrayList<IconBean>();
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_1, R.id.lay_favor, 0, 0));
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_2, R.id.lay_favor, 1, 0));
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_3, R.id.lay_favor, 2, 0));
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_4, R.id.lay_favor, 2, 1));
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_5, R.id.lay_favor, 2, 2));
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_6, R.id.lay_favor, 1, 2));
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_7, R.id.lay_favor, 0, 2));
				icons.add(IconBean.create(floatingDialog, R.id.btn_app_8, R.id.lay_favor, 0, 1));
				for (IconBean iconBean : icons) {
					iconBeans.put(iconBean.id, iconBean);
				}
				panels.put(R.id.lay_favor, icons);

				ImageView ivBackFavor = (ImageView) floatingDialog.findViewById(R.id.btn_back_favor);
				ivBackFavor.setImageDrawable(themeLogic.getThemeDrawable(getApplicationContext(), "selector_ic_back"));

			}
		});
	}

	/**
	 * Maps btn_app_1 to btn_app_8 onto slot numbers 1 to 8 used in the "favor_<n>" preference key;
	 * any other id gives 0. For btn_app_3 the key read in beforeShowStarted is "favor_3".
	 */
	private int getFavorIndex(int id) {
		int index = 0;
		switch (id) {
			case R.id.btn_app_1:
				index = 1;
				break;
			case R.id.btn_app_2:
				index = 2;
				break;
			case R.id.btn_app_3:
				index = 3;
				break;
			case R.id.btn_app_4:
				index = 4;
				break;
			case R.id.btn_app_5:
				index = 5;
				break;
			case R.id.btn_app_6:
				index = 6;
				break;
			case R.id.btn_app_7:
				index = 7;
				break;
			case R.id.btn_app_8:
				index = 8;
				break;
		}
		return index;
	}

	/**
	 * Rebuilds the static launcher list on a new thread: clears the flag and old list, loads
	 * launchable apps, sorts them, drops hidden components and builds search keywords. Readers see
	 * isLoadedApps false and appLaunchers null for the whole rebuild.
	 */
	private void updateAppLauncher() {
		new Thread() {
			@Override
			public void run() {
				isLoadedApps = false;
				if (appLaunchers != null) {
					appLaunchers.clear();
					appLaunchers = null;
				}
				List<ResolveInfo> resolveInfos = ApplicationUtils.getLaunchableApps(getApplicationContext());
				// Sorts by the first character of each label only, compared as char codes, so case
				// matters: "Zoo" (90) sorts before "apple" (97). A label that fails to load or is
				// empty leaves char 0 and sorts first; equal first letters keep their earlier
				// order, as Collections.sort is stable.
				Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
					PackageManager pm = getPackageManager();

					@Override
					public int compare(ResolveInfo lhs, ResolveInfo rhs) {

						char lChar = 0;
						char rChar = 0;

						try {
							lChar = lhs.loadLabel(pm).charAt(0);
						} catch (Exception ex) {
						}

						try {
							rChar = rhs.loadLabel(pm).charAt(0);
						} catch (Exception ex) {
						}

						return lChar - rChar;
					}
				});

				// A launcher is hidden only when both its package and its class name match a
				// stored hidden component.
				ArrayList<ComponentName> hidedAppLaunchers = AssistiveTouchLogic.getInstance()
						.queryHidedAppLaunchers(getApplicationContext());
				ArrayList<AppLauncher> apps = new ArrayList<AppLauncher>();
				AppLauncher appLauncher;
				PackageManager pm = getPackageManager();
				for (ResolveInfo resolveInfo : resolveInfos) {
					boolean hide = false;
					for (ComponentName componentName : hidedAppLaunchers) {
						if (componentName.getPackageName().equals(resolveInfo.activityInfo.packageName)
								&& componentName.getClassName().equals(resolveInfo.activityInfo.name)) {
							hide = true;
							break;
						}
					}

					if (hide) {
						continue;
					}

					appLauncher = new AppLauncher();
					appLauncher.resolveInfo = resolveInfo;
					String label = resolveInfo.loadLabel(pm).toString().trim();
					appLauncher.label = label;
					// The keyword is the trimmed label passed through FontConversion.complToSimple
					// and then PinyinToolkit.cn2Pinyin, lowercased.
					String searchKeyword = PinyinToolkit.cn2Pinyin(FontConversion.complToSimple(label)).toLowerCase();
					appLauncher.searchKeyword = searchKeyword;

					apps.add(appLauncher);
				}

				// The list is published only once complete, and the flag is set after it.
				appLaunchers = apps;
				isLoadedApps = true;
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		
		// Any id not listed here, including the favorite buttons, goes to onFavorIconClicked,
		// which ignores ids missing from iconBeans.
		switch (v.getId()) {
			case R.id.btn_back_setting:
				closeAndShowPanel(R.id.lay_setting, R.id.lay_main_custom);
				break;

			case R.id.btn_setting_1:
			case R.id.btn_setting_2:
			case R.id.btn_setting_3:
			case R.id.btn_setting_4:
			case R.id.btn_setting_5:
			case R.id.btn_setting_6:
			case R.id.btn_setting_7:
			case R.id.btn_setting_8:
				onSettingButtonClick(v.getId());
				break;

			case R.id.btn_back_favor:
				closeAndShowPanel(R.id.lay_favor, R.id.lay_main_custom);
				break;

			case R.id.btn_back_screen_lightness:
				closeAndShowPanel(R.id.lay_screen_lightness, R.id.lay_setting);
				break;

			case R.id.btn_back_volumn:
				closeAndShowPanel(R.id.lay_volumn, R.id.lay_setting);
				break;

			// Main and second pager buttons carry a MainPanelBean tag and act on its type, not on
			// which slot they occupy.
			case R.id.btn_main_panel_0:
			case R.id.btn_main_panel_1:
			case R.id.btn_main_panel_2:
			case R.id.btn_main_panel_3:
			case R.id.btn_main_panel_4:
			case R.id.btn_main_panel_5:
			case R.id.btn_main_panel_6:
			case R.id.btn_main_panel_7:
			case R.id.btn_main_panel_8:
			case R.id.btn_second_panel_0:
			case R.id.btn_second_panel_1:
			case R.id.btn_second_panel_2:
			case R.id.btn_second_panel_3:
			case R.id.btn_second_panel_4:
			case R.id.btn_second_panel_5:
			case R.id.btn_second_panel_6:
			case R.id.btn_second_panel_7:
			case R.id.btn_second_panel_8:
				onMainPanelButtonClick(v);
			break;

			default:
				onFavorIconClicked(v.getId());
				break;
		}
	}

	/**
	 * Dispatches on the tag's type; actions that leave the panel call closeTouch, with false where
	 * the next screen appears at once and true where the panel animates out first. Types with no
	 * case here, such as battery, do nothing on tap.
	 */
	private void onMainPanelButtonClick(View view) {
		MainPanelBean mainPanelBean = (MainPanelBean) view.getTag();
		int type = mainPanelBean.type;
		switch (type) {
			case MainPanelBean.TYPE_HOME:
				// The panel starts closing before the home screen is launched; both exception
				// branches show the same launcher error toast.
				closeTouch(true);
				Intent startMain;
				try {
					startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				} catch (SecurityException ex) {
					ex.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									getString(R.string.error_security_exception_launcher), Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									getString(R.string.error_security_exception_launcher), Toast.LENGTH_SHORT).show();
						}
					});
				}

				break;

			case MainPanelBean.TYPE_LOCK_SCREEN:
				EasyTouchLogic.getInstance().lockScreen(this);
				closeTouch(true);
				break;

			// Back leaves the panel open, while menu closes it after injecting its key.
			case MainPanelBean.TYPE_BACK:
				EasyTouchLogic.getInstance().injectKey(this, "1", KeyEvent.KEYCODE_BACK);
				break;

			case MainPanelBean.TYPE_MENU:
				EasyTouchLogic.getInstance().injectKey(this, "1", KeyEvent.KEYCODE_MENU);
				closeTouch(true);
				break;

			case MainPanelBean.TYPE_SETTINGS:
				// Settings and favorites swap panels inside the open window rather than closing
				// it.
				closeAndShowPanel(R.id.lay_main_custom, R.id.lay_setting);
				break;

			case MainPanelBean.TYPE_FAVOR:
				closeAndShowPanel(R.id.lay_main_custom, R.id.lay_favor);
				break;

			case MainPanelBean.TYPE_APPS:
				EasyTouchLogic.getInstance().showApps(getApplicationContext());
				closeTouch(false);
				break;

			case MainPanelBean.TYPE_TIME:
				// An empty saved package opens the chooser with REQUEST_TIME_APP. Otherwise the saved
				// app is launched.
				SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
				final String packageName = sharedPreferences.getString("time_app_package_name",
						"");
				if (!StringUtils.isNull(packageName)) {
					closeTouch(true);
					// The launch waits animDuration so the close animation finishes first; if
					// getLaunchIntentForPackage yields null, the resulting NullPointerException
					// falls through to the explicit MAIN/LAUNCHER intent for that package.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception ex) {
								ex.printStackTrace();

								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setPackage(packageName);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								try {
									startActivity(intent);
								} catch (SecurityException ex2) {
									ex2.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.error_security_exception),
													Toast.LENGTH_SHORT).show();
										}
									});
								} catch (Exception ex2) {
									ex2.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.error_starting_activity_unknow),
													Toast.LENGTH_SHORT).show();
										}
									});
								}

							}
						}
					}, animDuration);
				} else {
					String title = getString(R.string.choose_alarm_app);
					Intent intent = new Intent(this.getApplicationContext(), AppChooseActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("request", AppChooseActivity.REQUEST_TIME_APP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					closeTouch(true);
				}
				break;

			case MainPanelBean.TYPE_SCREENSHOT:

				// Default mode captures on a worker thread and posts the result back to the
				// handler for the toast, notification or guide; the two key-combination modes hand
				// off to EasyTouchLogic directly. Each mode closes the panel without animation
				// first.
				switch (AssistiveTouchLogic.getInstance().getScreenshotMode(getApplicationContext())) {
					case AssistiveTouchLogic.MODE_SCREENSHOT_DEFAULT:
						closeTouch(false);
						new Thread() {
							public void run() {
								final Bundle result = EasyTouchLogic.getInstance()
										.screenshotV2(getApplicationContext());

								handler.post(new Runnable() {
									public void run() {
										// Result codes: 1 means success, with the file in "path";
										// 0 means failure; -1 and -2 show the two root error
										// messages, then the guide to the key-combination modes.
										// Any other code shows nothing.
										int code = result.getInt("code");
										if(code == 1) {
											String path = result.getString("path");
											Toast.makeText(getApplicationContext(), R.string.toast_success_screenshot, Toast.LENGTH_SHORT).show();
											
											Intent intent = new Intent(getApplicationContext(), ScreenshotPreviewActivity.class);
											intent.putExtra("screenshot_filepath", path);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											
											Notification notification = new Notification();
											notification.icon = R.drawable.ic_notification_screenshot;
											notification.flags = Notification.FLAG_AUTO_CANCEL;
											// FLAG_UPDATE_CURRENT refreshes the extras of an
											// existing matching PendingIntent, so the notification
											// opens the newest screenshot path.
											notification.setLatestEventInfo(getApplicationContext(), getString(R.string.notification_success_screenshot), path, PendingIntent.getActivity(getApplicationContext(), 823, intent, PendingIntent.FLAG_UPDATE_CURRENT));
											
											NotificationManager notificationManager = (NotificationManager) getSystemService(EasyTouchService.NOTIFICATION_SERVICE);
											notificationManager.notify(823, notification);
										} else if(code == 0) {
											Toast.makeText(getApplicationContext(), R.string.toast_error_screenshot, Toast.LENGTH_SHORT).show();
										} else if(code == -1) {
											Toast.makeText(getApplicationContext(), R.string.toast_error_root_grant_permission, Toast.LENGTH_SHORT).show();
										} else if(code == -2) {
											Toast.makeText(getApplicationContext(), R.string.toast_error_root_not_has_root, Toast.LENGTH_SHORT).show();
										}
										// Only the two root errors open the guide, after their
										// toast.
										if(code == -1 || code == -2) {
											startActivity(new Intent(getApplicationContext(), ScreenshotGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
										}
									}
								});
							}
						}.start();
						break;

					case AssistiveTouchLogic.MODE_SCREENSHOT_POWER_HOME:
						closeTouch(false);
						EasyTouchLogic.getInstance().screenshotWithPowerHome(this);
						break;

					case AssistiveTouchLogic.MODE_SCREENSHOT_POWER_VOLUME:
						closeTouch(false);
						EasyTouchLogic.getInstance().screenshotWithPowerVolume(this);
						break;
				}

				break;

			case MainPanelBean.TYPE_MEMORY_CLEAN:
				// cleanMemory returns the bytes freed; a positive value is shown as a
				// human-readable size through Formatter, and zero or less shows the
				// nothing-to-clean message.
				long cleanedMemorySize = assistiveTouchLogic.cleanMemory(getApplicationContext());
				if(cleanedMemorySize > 0) {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.cleaned_ram_n, Formatter.formatFileSize(getApplicationContext(), cleanedMemorySize)), 
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(getApplicationContext(), 
							getString(R.string.error_clean_memory_cleanly), 
							Toast.LENGTH_SHORT).show();
				}
				break;
				
			case MainPanelBean.TYPE_CACHE_CLEAN:
				
				PackageManager packageManager = getApplicationContext().getPackageManager();
				try {
					// freeStorageAndNotify is reached through reflection; any failure, from a
					// missing method to a refused call, lands in the catch and shows the failure
					// toast.
					Method clearCacheMethod = PackageManager.class.getDeclaredMethod("freeStorageAndNotify", new Class[] { Long.TYPE, IPackageDataObserver.class });
					clearCacheMethod.setAccessible(true);
					IPackageDataObserver.Stub dataObserver = new IPackageDataObserver.Stub() {
						
						@Override
						public void onRemoveCompleted(String removedPackageName, final boolean succeeded) throws RemoteException {
							// The observer is called back on a binder thread, so the toast is
							// posted to the main handler; the success toast shows whatever
							// succeeded is, the flag being only logged.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									LogUtils.i("succeeded="+succeeded);
									Toast.makeText(getApplicationContext(), R.string.succees_clean_cache, Toast.LENGTH_LONG).show();
								}
							});
						}
					};
					// Requested size: 1024 * 1000 is the int 1024000, multiplied by the long 10000
					// to give 10240000000 bytes, about 10 GB, computed in long so it cannot
					// overflow int.
					Object[] args = new Object[] {new Long(1024*1000*10000l), dataObserver };
					clearCacheMethod.invoke(packageManager, args);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.failure_clean_cache, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * Long-press variants: lock screen injects the power key, settings opens the system settings
	 * screen, home opens recent apps, and time reopens the alarm-app chooser to pick a new app.
	 * Other types do nothing.
	 */
	private void onMainPanelButtonLongClick(View view) {
		MainPanelBean mainPanelBean = (MainPanelBean) view.getTag();
		switch (mainPanelBean.type) {
			case MainPanelBean.TYPE_LOCK_SCREEN:

				EasyTouchLogic.getInstance().injectKey(getApplicationContext(), "2",
						KeyEvent.KEYCODE_POWER);
				closeTouch(true);
				break;

			case MainPanelBean.TYPE_SETTINGS:
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				closeTouch(true);
				break;

			case MainPanelBean.TYPE_HOME:
				closeTouch(true);
				// Recent apps open after half the animation; if the system view throws,
				// RecentTasksWindow shows the list instead.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							EasyTouchLogic.getInstance().showSystemRecentApps(getApplicationContext());
						} catch (Exception ex) {
							ex.printStackTrace();
							// 系统不支持的情况下，使用自定义的弹框展示最近程序
							RecentTasksWindow recentTasks = new RecentTasksWindow(EasyTouchService.this);
							recentTasks.open();
						}
					}
				}, animDuration / 2);
				break;

			case MainPanelBean.TYPE_TIME:
				String title = getString(R.string.choose_alarm_app);
				Intent chooseIntent = new Intent(this.getApplicationContext(), AppChooseActivity.class);
				chooseIntent.putExtra("title", title);
				chooseIntent.putExtra("request", AppChooseActivity.REQUEST_TIME_APP);
				chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chooseIntent);

				closeTouch(true);
				break;
		}
	}

	/**
	 * Main and second panel buttons go to their tag's long-press action; any other id goes to
	 * onFavorIconLongClicked, which acts only on filled favorite slots. Returns false in every
	 * case.
	 */
	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {
			case R.id.btn_main_panel_0:
			case R.id.btn_main_panel_1:
			case R.id.btn_main_panel_2:
			case R.id.btn_main_panel_3:
			case R.id.btn_main_panel_4:
			case R.id.btn_main_panel_5:
			case R.id.btn_main_panel_6:
			case R.id.btn_main_panel_7:
			case R.id.btn_main_panel_8:
			case R.id.btn_second_panel_0:
			case R.id.btn_second_panel_1:
			case R.id.btn_second_panel_2:
			case R.id.btn_second_panel_3:
			case R.id.btn_second_panel_4:
			case R.id.btn_second_panel_5:
			case R.id.btn_second_panel_6:
			case R.id.btn_second_panel_7:
			case R.id.btn_second_panel_8:
				onMainPanelButtonLongClick(v);
				break;

			default:
				onFavorIconLongClicked(v.getId());
				break;
		}

		return false;
	}

	/**
	 * The button's tag is the SettingBean that beforeShowStarted assigned, so behaviour follows
	 * the configured order, not the button id; lay_setting must have been shown once for the tag
	 * to exist. Toggles read the view's selected state as the current value, ask
	 * AssistiveTouchLogic for the opposite, then flip the view.
	 */
	private void onSettingButtonClick(int id) {
		IconBean iconBean = iconBeans.get(id);

		View view = iconBean.view;

		final SettingBean settingBean = (SettingBean) view.getTag();
		switch (settingBean.type) {
			case SettingBean.TYPE_WIFI:
				boolean selected = view.isSelected();
				assistiveTouchLogic.setWifiEnable(getApplicationContext(), !selected);
				view.setSelected(!selected);
				break;

			case SettingBean.TYPE_APN:
				selected = view.isSelected();
				assistiveTouchLogic.setMobileNetworkEnable(getApplicationContext(), !selected);
				view.setSelected(!selected);
				break;

			case SettingBean.TYPE_FLASHLIGHT:
				selected = view.isSelected();
				assistiveTouchLogic.setFlashlightEnable(getApplicationContext(), !selected);
				view.setSelected(!selected);
				break;

			case SettingBean.TYPE_AIRPLANE_MODE:
				selected = view.isSelected();
				assistiveTouchLogic.setAirPlaneModeEnable(getApplicationContext(), !selected);
				view.setSelected(!selected);
				break;

			case SettingBean.TYPE_GPS:
				selected = view.isSelected();
				// If the GPS change is refused, the location settings screen opens and the view
				// keeps its old state.
				boolean result = assistiveTouchLogic.setGpsEnable(getApplicationContext(), !selected);
				if (!result) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					view.setSelected(!selected);
				}

				break;

			case SettingBean.TYPE_BLUETOOTH:
				selected = view.isSelected();
				assistiveTouchLogic.setBlueToothEnable(getApplicationContext(), !selected);
				view.setSelected(!selected);
				break;

			case SettingBean.TYPE_SCREEN_BRIGHTNESS:
				closeAndShowPanel(R.id.lay_setting, R.id.lay_screen_lightness);
				break;

			case SettingBean.TYPE_AUTO_ROTATION:

				selected = view.isSelected();
				assistiveTouchLogic.setAutoOrientationEnabled(getApplicationContext(), !selected);
				view.setSelected(!selected);

				break;

			// Both volume types open the same volume sub-panel.
			case SettingBean.TYPE_VOLUME:
				closeAndShowPanel(R.id.lay_setting, R.id.lay_volumn);
				break;

			case SettingBean.TYPE_VOLUME_DOWN:
				closeAndShowPanel(R.id.lay_setting, R.id.lay_volumn);
				break;

			// Cycles normal to vibrate, vibrate to silent and silent to normal, updating icon and
			// label to the new mode.
			case SettingBean.TYPE_RINGTON:
				final TextView tvRingerMode = (TextView) view;
				int mode = assistiveTouchLogic.getRingerMode(getApplicationContext());
				switch (mode) {
					case AudioManager.RINGER_MODE_NORMAL:
						assistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_VIBRATE);
						tvRingerMode.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
								getApplicationContext(), "selector_ic_ringer_vibration"), null, null);
						tvRingerMode.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
								getApplicationContext(), "selector_ic_ringer_vibration"), null, null);
						tvRingerMode.setText(R.string.vibration);
						break;

					case AudioManager.RINGER_MODE_SILENT:
						assistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_NORMAL);
						tvRingerMode.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
								getApplicationContext(), "selector_ic_ringer_normal"), null, null);
						tvRingerMode.setText(R.string.normal);
						break;

					case AudioManager.RINGER_MODE_VIBRATE:
						assistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_SILENT);
						tvRingerMode.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
								getApplicationContext(), "selector_ic_ringer_silent"), null, null);
						tvRingerMode.setText(R.string.silent);
						break;
				}

				break;

			case SettingBean.TYPE_SCREEN_LIGHT:
				Intent intent = new Intent(getApplicationContext(), ScreenLightActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				closeTouch(true);
				break;
				
			case SettingBean.TYPE_AUTO_SYNC:
				// Auto sync reads the live setting rather than the view's state before toggling.
				boolean isAutoSync = assistiveTouchLogic.isAutoSyncEnable(getApplicationContext());
				assistiveTouchLogic.setAutoSyncEnable(getApplicationContext(), !isAutoSync);
				view.setSelected(!isAutoSync);
				break;
		}
	}

	/**
	 * The Favor tag comes from beforeShowStarted for lay_favor. A filled slot launches its app,
	 * first through its launch intent and then through an explicit MAIN/LAUNCHER intent. An empty
	 * slot opens the chooser with REQUEST_FAVOR and the slot index.
	 */
	private void onFavorIconClicked(int id) {
		IconBean iconBean = iconBeans.get(id);
		if (iconBean != null) {
			final Favor favor = (Favor) iconBean.view.getTag();
			if (favor.packageName != null && !favor.packageName.equals("")) {
				closeTouch(true);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							Intent intent = getPackageManager().getLaunchIntentForPackage(favor.packageName);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception ex) {
							ex.printStackTrace();

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setPackage(favor.packageName);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(intent);
							} catch (SecurityException ex2) {
								ex2.printStackTrace();
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												getString(R.string.error_security_exception),
												Toast.LENGTH_SHORT).show();
									}
								});
							} catch (Exception ex2) {
								ex2.printStackTrace();
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												getString(R.string.error_starting_activity_unknow),
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				}, animDuration);
			} else {
				Intent intent = new Intent(this.getApplicationContext(), AppChooseActivity.class);
				intent.putExtra("title", getString(R.string.choose_app));
				intent.putExtra("request", AppChooseActivity.REQUEST_FAVOR);
				intent.putExtra("index", favor.index);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				closeTouch(true);
			}
		}
	}

	/**
	 * A long press clears a filled slot: it blanks the tag's package, saves an empty value for its
	 * index and shows the empty-slot background. Empty slots and unknown ids are left alone.
	 */
	private void onFavorIconLongClicked(int id) {
		IconBean iconBean = iconBeans.get(id);
		if (iconBean != null) {
			final Favor favor = (Favor) iconBean.view.getTag();
			if (favor.packageName != null && !favor.packageName.equals("")) {
				favor.packageName = "";
				assistiveTouchLogic.saveFavor(getApplicationContext(), favor.index, "");
				ImageView imageView = (ImageView) iconBean.view;
				imageView.setImageDrawable(null);
				imageView.setBackgroundDrawable(themeLogic.getThemeDrawable(getApplicationContext(),
						"selector_ic_favor_null"));
			}
		}
	}

	/**
	 * Switches from panel curLayId to layId, where zero means none. With a current panel, its
	 * icons animate out and the new panel appears animDuration later, after beforeShowStarted
	 * refreshes it; with none, it appears at once. closeTouch passes layId 0 to only animate out;
	 * openTouch passes curLayId 0 to only animate in. For (lay_setting, lay_volumn),
	 * displayingLayId becomes lay_volumn.
	 */
	public void closeAndShowPanel(int curLayId, final int layId) {
		if(layId > 0) {
			displayingLayId = layId;
		} else if(curLayId > 0) {
			displayingLayId = curLayId;
		}
		
		if (curLayId > 0) {

			// Panels turn GONE as their icons' disappear animations end, through
			// WHAT_PANEL_DISAPPEAR_END; centre-cell icons have no animation and are skipped.
			ArrayList<IconBean> iconBeans = panels.get(curLayId);
			for (IconBean iconBean : iconBeans) {
				Animation disappearAnimation = getDisappearAnimation(iconBean);
				if (disappearAnimation != null) {
					iconBean.view.startAnimation(disappearAnimation);
				}
			}

			if (layId > 0) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Runs animDuration later, once the old icons have finished animating out.
						floatingDialog.findViewById(layId).setVisibility(View.VISIBLE);
						beforeShowStarted(layId);

						ArrayList<IconBean> iconBeans = panels.get(layId);
						for (IconBean iconBean : iconBeans) {
							Animation appearAnimation = getAppearAnimation(iconBean);
							if (appearAnimation != null) {
								iconBean.view.startAnimation(appearAnimation);
							}
						}
					}
				}, animDuration);
			}

		} else {
			if (layId > 0) {
				// Here the content is refreshed before the panel becomes visible.
				beforeShowStarted(layId);

				floatingDialog.findViewById(layId).setVisibility(View.VISIBLE);

				ArrayList<IconBean> iconBeans = panels.get(layId);
				for (IconBean iconBean : iconBeans) {
					Animation appearAnimation = getAppearAnimation(iconBean);
					if (appearAnimation != null) {
						iconBean.view.startAnimation(appearAnimation);
					}
				}
			}
		}

	}

	/**
	 * Reloads a panel's live state just before it appears: clock and battery text on the main
	 * panel, setting tags and states, favorite slots from preferences, the brightness and timeout
	 * controls, and current volumes.
	 */
	private void beforeShowStarted(int layId) {
		switch (layId) {
			case R.id.lay_main_custom:
				// the time icon shows the current time, the battery icon the battery level
				for (IconBean iconBean : panels.get(R.id.lay_main_custom)) {
					MainPanelBean mainPanelBean = (MainPanelBean) iconBean.view.getTag();
					if (mainPanelBean == null) {
						continue;
					}
					if (mainPanelBean.type == MainPanelBean.TYPE_TIME) {
						// HH:mm is 24-hour, so 2:05 pm shows as 14:05.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
						((TextView) iconBean.view).setText(simpleDateFormat.format(new Date()));
					} else if (mainPanelBean.type == MainPanelBean.TYPE_BATTERY) {
						((TextView) iconBean.view).setText(EasyTouchLogic.getInstance().getBatteryPercent() + "%");
					}
				}
				break;

			// getSettingBeans must return at least one entry per setting icon, eight, in ring
			// order: the first goes to btn_setting_1 at (0,0), the second to btn_setting_2 at
			// (1,0), and so on.
			case R.id.lay_setting: {

				Context context = getApplicationContext();
				ArrayList<SettingBean> settingBeans = assistiveTouchLogic.getSettingBeans(context);
				int index = 0;
				for (IconBean iconBean : panels.get(R.id.lay_setting)) {
					SettingBean settingBean = settingBeans.get(index);
					iconBean.view.setTag(settingBean);
					TextView view = (TextView) iconBean.view;

					switch (settingBean.type) {
						case SettingBean.TYPE_AIRPLANE_MODE:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_airplane"), null, null);
							view.setText(R.string.airplane_mode);
							boolean selected = assistiveTouchLogic.isAirPlaneModeEnable(context);
							view.setSelected(selected);
							break;

						case SettingBean.TYPE_AUTO_ROTATION:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_auto_orientation"), null, null);
							view.setText(R.string.auto_orientation);
							selected = assistiveTouchLogic.isAutoOrientationEnable(getApplicationContext());
							view.setSelected(selected);
							break;

						case SettingBean.TYPE_BLUETOOTH:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_bluetooth"), null, null);
							view.setText(R.string.blue_tooth);
							selected = assistiveTouchLogic.isBlueToothEnable(getApplicationContext());
							view.setSelected(selected);
							break;

						case SettingBean.TYPE_FLASHLIGHT:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_flashlight"), null, null);
							view.setText(R.string.flashlight);
							if (assistiveTouchLogic.isFlashlightEnable(getApplicationContext())) {
								view.setSelected(true);
							} else {
								view.setSelected(false);
							}
							break;

						case SettingBean.TYPE_GPS:
							view.setCompoundDrawablesWithIntrinsicBounds(
									null,
									themeLogic.getThemeDrawable(getApplicationContext(), "selector_ic_gps"),
									null,
									null);
							view.setText(R.string.gps);
							selected = assistiveTouchLogic.isGpsEnable(context);
							view.setSelected(selected);
							break;

						case SettingBean.TYPE_SCREEN_LIGHT:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_screen_light"), null, null);
							view.setText(R.string.screen_light);
							// Types that open a screen or panel rather than toggle, like this one,
							// ringer, brightness and volume, are always drawn selected.
							view.setSelected(true);
							break;

						case SettingBean.TYPE_APN:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_mobile_network"), null, null);
							view.setText(R.string.moblie_network);
							selected = assistiveTouchLogic.isMobileNetworkConnected(context);
							view.setSelected(selected);
							break;

						case SettingBean.TYPE_RINGTON:
							int ringerMode = assistiveTouchLogic.getRingerMode(getApplicationContext());
							switch (ringerMode) {
								case AudioManager.RINGER_MODE_NORMAL:
									view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
											getApplicationContext(), "selector_ic_ringer_normal"), null, null);
									view.setText(R.string.normal);
									break;

								case AudioManager.RINGER_MODE_SILENT:
									view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
											getApplicationContext(), "selector_ic_ringer_silent"), null, null);
									view.setText(R.string.silent);
									break;

								case AudioManager.RINGER_MODE_VIBRATE:
									view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
											getApplicationContext(), "selector_ic_ringer_vibration"), null, null);
									view.setText(R.string.vibration);
									break;
							}

							view.setSelected(true);
							break;

						case SettingBean.TYPE_SCREEN_BRIGHTNESS:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_screen_lightness"), null, null);
							view.setText(R.string.screen_lightness);
							view.setSelected(true);
							break;

						case SettingBean.TYPE_WIFI:
							view.setCompoundDrawablesWithIntrinsicBounds(null,
									themeLogic.getThemeDrawable(getApplicationContext(), "selector_ic_wifi"), null,
									null);
							view.setText(R.string.wifi);
							selected = assistiveTouchLogic.isWifiConnected(context);
							view.setSelected(selected);
							break;

						case SettingBean.TYPE_VOLUME:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_volume_up"), null, null);
							view.setText(R.string.volume);
							view.setSelected(true);
							break;
							
						case SettingBean.TYPE_VOLUME_DOWN:
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_volume_up"), null, null);
							view.setText(R.string.volume);
							view.setSelected(true);
							break;
							
						case SettingBean.TYPE_AUTO_SYNC:
							selected = assistiveTouchLogic.isAutoSyncEnable(getApplicationContext());
							view.setCompoundDrawablesWithIntrinsicBounds(null, themeLogic.getThemeDrawable(
									getApplicationContext(), "selector_ic_sync"), null, null);
							view.setText(R.string.auto_sync);
							view.setSelected(selected);
							break;
					}

					index++;
				}
			}
				break;

			// Each slot is rebuilt from the "favor_<n>" key in the "config" preferences. A saved
			// package that is no longer installed keeps its name and the filled background but
			// gets no icon, and a click still tries to launch it.
			case R.id.lay_favor: {
				SharedPreferences sharePreference = getSharedPreferences("config", MODE_PRIVATE);
				PackageManager pm = getPackageManager();
				for (IconBean iconBean : panels.get(R.id.lay_favor)) {
					int index = getFavorIndex(iconBean.id);
					String packageName = sharePreference.getString("favor_" + index, "");
					Favor favor = new Favor();
					favor.index = index;
					favor.packageName = packageName;
					Drawable icon = null;
					if (!packageName.equals("")) {
						try {
							ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
							icon = applicationInfo.loadIcon(pm);
							String label = applicationInfo.loadLabel(pm).toString();
							favor.icon = icon;
							favor.label = label;
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					ImageView iv = (ImageView) iconBean.view;
					iv.setImageDrawable(icon);
					if (!packageName.equals("")) {
						iv.setBackgroundDrawable(themeLogic.getThemeDrawable(getApplicationContext(),
								"selector_ic_favor"));
					} else {
						iv.setBackgroundDrawable(themeLogic.getThemeDrawable(getApplicationContext(),
								"selector_ic_favor_null"));
					}

					iconBean.view.setTag(favor);
				}
				break;
			}

			case R.id.lay_screen_lightness: {
				CheckBox cbAutoScreenLightness = (CheckBox) floatingDialog.findViewById(R.id.cb_auto_screen_lightness);
				SeekBar sbScreenLightness = (SeekBar) floatingDialog.findViewById(R.id.sb_screen_lightness);
				int currentLightness = assistiveTouchLogic.getScreenBrightness(getApplicationContext());
				boolean autoScreenLightness = assistiveTouchLogic.isAutoBrightnessEnable(getApplicationContext());
				cbAutoScreenLightness.setChecked(autoScreenLightness);
				// The bar spans 0 to 255 and the saved brightness is loaded as is.
				sbScreenLightness.setMax(255);
				sbScreenLightness.setProgress(currentLightness);

				// The brightness controls fade in on their own, since they have no grid cell.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setInterpolator(new AccelerateInterpolator(1f));
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setDuration(animDuration);
				View v = floatingDialog.findViewById(R.id.lay_screen_lightness_operation);
				v.startAnimation(alphaAnimation);

				SeekBar sbScreenTimeout = (SeekBar) floatingDialog.findViewById(R.id.sb_screen_timeout);
				int currentTimeout = assistiveTouchLogic.getScreentimeout(getApplicationContext());
				// Inverse of the bar's doubling: count doublings of 15 s until reaching the
				// current timeout, capped at 6. 60000 ms gives progress 2; a value between steps
				// such as 45000 rounds up to 2; anything above 960000 stays at 6.
				int progress = 0;
				int min = 15*1000;
				while(progress<6 && currentTimeout>min) {
					min = min * 2;
					progress++;
				}
				sbScreenTimeout.setProgress(progress);
				
				String timeoutText;
				if(currentTimeout < (60*1000)) {
					timeoutText = getString(R.string.screen_timeout_second, currentTimeout/1000);
				} else {
					timeoutText = getString(R.string.screen_timeout_minutes, currentTimeout/60000);
				}
				TextView tvScreenTimeout = (TextView) floatingDialog.findViewById(R.id.tv_screen_timeout);
				tvScreenTimeout.setText(timeoutText);
			}
			case R.id.lay_volumn:
				// The bars show each stream's current level; their maxima were set in initUI.
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				SeekBar sbVolumeMedia = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_media);
				sbVolumeMedia.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

				SeekBar sbVolumeRinger = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_ringer);
				sbVolumeRinger.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));

				SeekBar sbVolumeSystem = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_system);
				sbVolumeSystem.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));

				SeekBar sbVolumeNotification = (SeekBar) floatingDialog.findViewById(R.id.sb_volumn_notification);
				sbVolumeNotification.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
				break;
		}
	}

	/**
	 * Builds a decelerating fade-in plus slide. TranslateAnimation takes the X pair first, so
	 * whatever the parameter names say, the first two values move horizontally and the last two
	 * vertically, each as a fraction of the parent's size.
	 */
	private Animation buildAppearAnimation(float fromYDelta, float toYDelta, float fromXDelta, float toXDelta,
			int startTime) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator(2.0f));
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromYDelta,
				Animation.RELATIVE_TO_PARENT, toYDelta, Animation.RELATIVE_TO_PARENT, fromXDelta,
				Animation.RELATIVE_TO_PARENT, toXDelta);
		translateAnimation.setDuration(animDuration);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(animDuration);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setDuration(animDuration);
		return animationSet;
	}

	/**
	 * Mirror of the appear animation: fades out and slides away from the resting place while
	 * accelerating, with fillAfter holding the end state until the listener hides the icon.
	 */
	private Animation buildDisappearAnimation(float fromYDelta, float toYDelta, float fromXDelta, float toXDelta) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator(2.0f));
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromYDelta,
				Animation.RELATIVE_TO_PARENT, toYDelta, Animation.RELATIVE_TO_PARENT, fromXDelta,
				Animation.RELATIVE_TO_PARENT, toXDelta);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(animDuration);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(animDuration);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(true);
		animationSet.setDuration(animDuration);
		return animationSet;
	}

	/**
	 * Indexed [locationX][locationY] on the 3x3 grid; the centre [1][1] stays null, so icons there
	 * are never animated and the getters return null for them.
	 */
	Animation[][] appearAnim = new Animation[3][3];

	Animation[][] disappearAnim = new Animation[3][3];

	/**
	 * Index 0 gets offset +0.5, index 2 gets -0.5 and index 1 gets 0, so each outer icon appears
	 * from half a parent width or height toward the centre and disappears back toward it; [0][0]
	 * starts offset +0.5 in both axes. The tables bake in animDuration and are rebuilt when it
	 * changes.
	 */
	private void initAnimations() {
		appearAnim[0][0] = buildAppearAnimation(0.5f, 0, 0.5f, 0, (int) (animDuration + (animDuration * 0.2f * 0)));

		appearAnim[0][1] = buildAppearAnimation(0.5f, 0, 0.0f, 0, (int) (animDuration + (animDuration * 0.2f * 7)));

		appearAnim[0][2] = buildAppearAnimation(0.5f, 0, -0.5f, 0, (int) (animDuration + (animDuration * 0.2f * 6)));

		appearAnim[1][0] = buildAppearAnimation(0, 0, 0.5f, 0, (int) (animDuration + (animDuration * 0.2f * 1)));

		appearAnim[1][2] = buildAppearAnimation(0, 0, -0.5f, 0, (int) (animDuration + (animDuration * 0.2f * 5)));

		appearAnim[2][0] = buildAppearAnimation(-0.5f, 0, 0.5f, 0, (int) (animDuration + (animDuration * 0.2f * 2)));

		appearAnim[2][1] = buildAppearAnimation(-0.5f, 0, 0f, 0, (int) (animDuration + (animDuration * 0.2f * 3)));

		appearAnim[2][2] = buildAppearAnimation(-0.5f, 0, -0.5f, 0, (int) (animDuration + (animDuration * 0.2f * 4)));

		disappearAnim[0][0] = buildDisappearAnimation(0, 0.5f, 0, 0.5f);

		disappearAnim[0][1] = buildDisappearAnimation(0, 0.5f, 0, 0f);

		disappearAnim[0][2] = buildDisappearAnimation(0, 0.5f, 0, -0.5f);

		disappearAnim[1][0] = buildDisappearAnimation(0, 0, 0, 0.5f);

		disappearAnim[1][2] = buildDisappearAnimation(0, 0, 0, -0.5f);

		disappearAnim[2][0] = buildDisappearAnimation(0, -0.5f, 0, 0.5f);

		disappearAnim[2][1] = buildDisappearAnimation(0, -0.5f, 0, 0f);

		disappearAnim[2][2] = buildDisappearAnimation(0, -0.5f, 0, -0.5f);
	}

	/**
	 * Handler message codes: appear start makes the icon's panel visible, disappear end hides it.
	 */
	private static final int WHAT_PANEL_APPEAR_START = 1;
	private static final int WHAT_PANEL_DISAPPEAR_END = 4;

	/**
	 * Each cell has one shared Animation and this call replaces its listener, so the listener acts
	 * for the icon most recently passed for that cell.
	 */
	public Animation getAppearAnimation(final IconBean iconBean) {
		Animation animation = appearAnim[iconBean.locationX][iconBean.locationY];
		if (animation == null) {
			return null;
		}

		animation.setAnimationListener(new AnimationListener() {

			// Showing the icon and posting WHAT_PANEL_APPEAR_START also makes its parent panel
			// layout visible, which may still be GONE.
			@Override
			public void onAnimationStart(Animation animation) {
				iconBean.view.setVisibility(View.VISIBLE);

				Message msg = handler.obtainMessage(WHAT_PANEL_APPEAR_START);
				msg.obj = iconBean;
				msg.sendToTarget();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		return animation;
	}

	/**
	 * Posting WHAT_PANEL_DISAPPEAR_END hides the whole panel layout once its icons finish; hiding
	 * the icon itself keeps it GONE beyond the fill-after state.
	 */
	public Animation getDisappearAnimation(final IconBean iconBean) {
		Animation animation = disappearAnim[iconBean.locationX][iconBean.locationY];
		if (animation == null) {
			return null;
		}

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Message msg = handler.obtainMessage(WHAT_PANEL_DISAPPEAR_END);
				msg.obj = iconBean;
				msg.sendToTarget();

				iconBean.view.setVisibility(View.GONE);
			}
		});

		return animation;
	}

	/**
	 * Created with the service on the main thread, so its messages and posted runnables run there
	 * and may touch the views. Both messages carry the IconBean whose layId names the panel
	 * layout.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case WHAT_PANEL_APPEAR_START: {
					IconBean iconBean = (IconBean) msg.obj;
					View layMain = floatingDialog.findViewById(iconBean.layId);
					layMain.setVisibility(View.VISIBLE);
					break;
				}
				case WHAT_PANEL_DISAPPEAR_END: {
					IconBean iconBean = (IconBean) msg.obj;
					View mainPanel = floatingDialog.findViewById(iconBean.layId);
					mainPanel.setVisibility(View.GONE);
					break;
				}
			}
		};
	};

	/**
	 * Shows the window, animates the main panel in with no panel to close, shows the swipe hint
	 * until the second page has been seen, and hides the floating button; MobclickAgent.onResume
	 * here pairs with onPause in closeTouch.
	 */
	private void openTouch() {
		windowView.setVisibility(View.VISIBLE);
		
		closeAndShowPanel(0, R.id.lay_main_custom);
		
		if(!AndroidUtils.getSharedPreferencesBooleanValue(getApplicationContext(), "selected_second_panel", false)) {
			Toast.makeText(getApplicationContext(), R.string.tips_swipe_change_panel, Toast.LENGTH_SHORT).show();
		}

		hideEasytouchButton();
		MobclickAgent.onResume(getApplicationContext());
	}
	
	/**
	 * Same as openTouch, but opens the panel chosen by ACTION_OPEN_TOUCH and shows no hint.
	 */
	private void openTouch(int panelId) {
		windowView.setVisibility(View.VISIBLE);
		
		closeAndShowPanel(0, panelId);
		
		hideEasytouchButton();
		MobclickAgent.onResume(getApplicationContext());
	}
	
	/**
	 * With anim, the displayed panel animates out and the window hides and the button returns
	 * animDuration later; without it both happen at once.
	 */
	public void closeTouch(boolean anim) {
		
		if(anim) {
			closeAndShowPanel(displayingLayId, 0);
			
			handler.postDelayed(new Runnable() {
				public void run() {
					windowView.setVisibility(View.GONE);
					showEasytouchButton();
				};
			}, animDuration);
		} else {
			windowView.setVisibility(View.GONE);
			showEasytouchButton();
		}

		MobclickAgent.onPause(getApplicationContext());
	}

	/**
	 * Replaces the foreground notification with one whose tap broadcasts ACTION_BUTTON_SHOW, which
	 * the receiver handles through showFromStatusBar, and hides the button 200 ms later. The
	 * vibrate pattern {0, 75} means no delay, then 75 ms of vibration.
	 */
	public void hideToStatusBar(boolean vibration) {
		Intent i = new Intent(EasyTouchService.ACTION_BUTTON_SHOW);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = NotificationUtils.buildNotification(getApplicationContext(),
				R.drawable.ic_launcher, getString(R.string.easy_touch_in_here),
				getString(R.string.click_here_back_to_screen), pendingIntent, Notification.FLAG_FOREGROUND_SERVICE, null);
		if (vibration) {
			notification.vibrate = new long[] {0, 75};
		}

		// The string resource id doubles as the notification id, which stopForegroundCompat
		// receives in showFromStatusBar.
		startForegroundCompat(R.string.easy_touch_in_here, notification);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideEasytouchButton();
			}
		}, 200);
	}

	public void hideEasytouchButton() {
		easytouchButton.setVisibility(View.GONE);
	}

	/**
	 * Reverses hideToStatusBar: shows the button, drops the notification and returns to the plain
	 * foreground state from onCreate under id 10001.
	 */
	public void showFromStatusBar() {
		showEasytouchButton();
		stopForegroundCompat(R.string.easy_touch_in_here);
		
		startForegroundCompat(10001, null);
	}

	/**
	 * Creates and adds the floating button window on the first call; later calls only make it
	 * visible again, so the size, alpha and position read here apply at creation, and
	 * ACTION_SETTING_CHANGED updates size and alpha afterwards.
	 */
	public void showEasytouchButton() {
		if (easytouchButton == null) {
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
					Service.WINDOW_SERVICE);

			AssistiveTouchLogic assistiveTouchLogic = AssistiveTouchLogic.getInstance();
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// Window side is half the float button dimension plus the saved size; a 96 px
			// dimension and a saved size of 20 give 68 px.
			int size = getResources().getDimensionPixelSize(R.dimen.size_float_button) / 2 + assistiveTouchLogic.getSize(this);
			params.width = size;
			params.height = size;
			params.format = PixelFormat.TRANSLUCENT;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.windowAnimations = android.R.style.Animation_Toast;

			SharedPreferences sharedPreference = getSharedPreferences("config", MODE_PRIVATE);
			int x = sharedPreference.getInt("float_button_x", -1);
			int y = sharedPreference.getInt("float_button_y", -1);

			// With both coordinates unset, x and y become the screen width and height, pushing the
			// button toward the bottom-right corner under LEFT|TOP gravity.
			if (x == -1 && y == -1) {
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				x = dm.widthPixels;
				y = dm.heightPixels;
			}

			params.x = x;
			params.y = y;

			easytouchButton = new FloatImageButton(this);
			easytouchButton.setBackgroundDrawable(themeLogic.getThemeDrawable(getApplicationContext(),
					"selector_btn_assistive"));
			int alpha = assistiveTouchLogic.getAlpha(this);
			// Background alpha is the saved value plus 55, so a saved 0 still draws at 55 out of
			// 255.
			easytouchButton.getBackground().setAlpha(alpha + 55);
			// Tap, long press and double tap each map to an Action through onEasytouchButtonClick.
			easytouchButton
					.setOnSingleTapConfirmedListener(new FloatImageButton.OnSingleTapConfirmedListener() {
						@Override
						public void onSingleTapConfirmed(View view) {
							onEasytouchButtonClick(Action.TYPE_TAP);
						}
					});
			easytouchButton.setOnLongPressedListener(new FloatImageButton.OnLongPressedListener() {
				@Override
				public void onLongPressed(MotionEvent e) {
					onEasytouchButtonClick(Action.TYPE_LONG_TAP);
				}
			});
			easytouchButton.setOnDoubleTapListener(new FloatImageButton.OnDoubleTapListener() {
				@Override
				public void onDoubleTap(MotionEvent e) {
					onEasytouchButtonClick(Action.TYPE_DOUBLE_TAP);
				}
			});

			wm.addView(easytouchButton, params);
		} else {
			easytouchButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the Action configured for this gesture and runs it; action values with no case do
	 * nothing.
	 */
	private void onEasytouchButtonClick(int type) {
		Action action = AssistiveTouchLogic.getInstance().getClickAction(getApplicationContext(), type);

		switch (action.action) {
			case Action.ACTION_OPEN_TOUCH:
				openTouch();
				break;

			case Action.ACTION_HIDE_TO_NOTIFICATION_BAR:
				hideToStatusBar(true);
				break;

			case Action.ACTION_RECENT_TASK:
				RecentTasksWindow recentTasks = new RecentTasksWindow(this);
				recentTasks.open();
				break;

			case Action.ACTION_SYSTEM_RECENT_TASK:
				try {
					EasyTouchLogic.getInstance().showSystemRecentApps(this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case Action.ACTION_LOCK_SCREEN:
				EasyTouchLogic.getInstance().lockScreen(this);
				break;

			case Action.ACTION_APPS:
				EasyTouchLogic.getInstance().showApps(this);
				break;
		}
	}

	/**
	 * Looked up reflectively in onCreate; null where the platform lacks the method.
	 */
	private Method setForeground;
	private final Class<?>[] setForegroundSignature = new Class[] { boolean.class };
	private Method startForeground;
	private final Class<?>[] startForegroundSignature = new Class[] { int.class, Notification.class };
	private Method stopForeground;
	private final Class<?>[] stopForegroundSignature = new Class[] { boolean.class };

	/**
	 * With startForeground found, calls it with the id and the given notification, or an empty
	 * Notification when null. Otherwise calls setForeground(true) and, if a notification was
	 * given, posts it under the same id. Invocation errors are printed and ignored.
	 */
	void startForegroundCompat(int id, Notification notification) {
		if (startForeground != null) {
			Object[] startForegroundArgs = new Object[2];
			startForegroundArgs[0] = Integer.valueOf(id);
			if (notification == null) {
				startForegroundArgs[1] = new Notification();
			} else {
				startForegroundArgs[1] = notification;
			}

			try {
				startForeground.invoke(this, startForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Object[] setForegroundArgs = new Object[1];
			setForegroundArgs[0] = Boolean.valueOf(true);
			try {
				setForeground.invoke(this, setForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			if (notification != null) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(id, notification);
			}
		}
	}

	/**
	 * With stopForeground found, calls stopForeground(true), which also removes the foreground
	 * notification, so id goes unused. Otherwise cancels the notification with that id and calls
	 * setForeground(false).
	 */
	void stopForegroundCompat(int id) {
		if (stopForeground != null) {
			Object[] stopForegroundArgs = new Object[1];
			stopForegroundArgs[0] = Boolean.valueOf(true);
			try {
				stopForeground.invoke(this, stopForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(id);

			Object[] setForegroundArgs = new Object[1];
			setForegroundArgs[0] = Boolean.valueOf(false);
			try {
				setForeground.invoke(this, setForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One receiver for both filters, run on the main thread and dispatched by action string.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Set only when screen-off hid the button, so unlocking restores just that case and not a
		// hide the user chose.
		private boolean hideOnScreenOff = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i("action="+action);

			if (action.equals(EasyTouchService.ACTION_BUTTON_SHOW)) {
				showFromStatusBar();
			} else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(ACTION_APP_LAUNCHER_CHANGED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				updateAppLauncher();
			} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				// Restarting runs onDestroy and onCreate again, so the inflated windows and
				// strings follow the new locale.
				EasyTouchService.restart(getApplicationContext());
			} else if (action.equals(ACTION_SETTING_CHANGED)) {
				// Only size and alpha are reapplied; the position is left unchanged.
				if (easytouchButton != null) {
					AssistiveTouchLogic assistiveTouchLogic = AssistiveTouchLogic.getInstance();

					WindowManager wm = (WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) easytouchButton
							.getLayoutParams();
					int size = context.getResources().getDimensionPixelSize(R.dimen.size_float_button) / 2 + assistiveTouchLogic.getSize(context);
					layoutParams.width = size;
					layoutParams.height = size;

					int alpha = assistiveTouchLogic.getAlpha(getApplicationContext());
					easytouchButton.getBackground().setAlpha(alpha + 55);
					easytouchButton.invalidate();
					easytouchButton.setLayoutParams(layoutParams);
					wm.updateViewLayout(easytouchButton, layoutParams);
				}
			} else if (action.equals(ACTION_ANIMATION_SETTING_CHANGED)) {
				// The animations bake in their duration, so the tables are rebuilt with the new
				// value.
				animDuration = assistiveTouchLogic.getAnimDuration(getApplicationContext());
				initAnimations();
			}  else if (action.equals(Intent.ACTION_USER_PRESENT)) {  
				if(hideOnScreenOff) {
					showFromStatusBar();  
					hideOnScreenOff = false;
				}
				
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				boolean enable = assistiveTouchLogic.isHideWhenScreenOffEnable(getApplicationContext());
				if(enable && easytouchButton != null && easytouchButton.getVisibility() == View.VISIBLE) {
					hideOnScreenOff = true;
					hideToStatusBar(false);
				}
				
			} else if (action.equals(ACTION_OPEN_TOUCH)) {
				// panel_id defaults to the main panel; an id that is not a key of panels is
				// ignored.
				int panelId = intent.getIntExtra("panel_id", R.id.lay_main_custom);
				if (panels.containsKey(panelId)) {
					openTouch(panelId);
				}
			} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Integer percent: level 45 with scale 50 gives 90; missing extras give 0 of 100,
				// that is 0.
				int percent = level * 100 / scale;
				EasyTouchLogic.getInstance().setBatteryPercent(percent);
				
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				// With a network and push running, tags are set, the "jpush_time" trigger is
				// recorded and push is stopped one minute later. Without a network, push is
				// started only when Trigger reports "jpush_time" due against a one-day interval.
				if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					if(!JPushInterface.isPushStopped(getApplicationContext())) {
						Log.i("JPush", "jpush is openning, 1min after close");
						JPushManager.initTags(getApplicationContext());
						Trigger.updateTrigger(getApplicationContext(), "jpush_time");
						
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Log.i("JPush", "jpush stop");
								JPushManager.stop(getApplicationContext());
							}
						}, 60*1000);
						
					}
				} else {

					if(Trigger.isTrigger(getApplicationContext(), "jpush_time", AlarmManager.INTERVAL_DAY, System.currentTimeMillis())) {
						JPushManager.init(getApplicationContext());
						JPushManager.start(getApplicationContext());
						Log.i("JPush", "jpush trigger!");
					} else {
						Log.i("JPush", "jpush not trigger now.");
					}
				}
				
			}

		}
	};

	/**
	 * Action strings are the class name plus a suffix, for example
	 * com.calbevex.assistivetouch.holo.EasyTouchService.BUTTON_SHOW.
	 */
	public static String ACTION_BUTTON_SHOW = EasyTouchService.class.getName() + ".BUTTON_SHOW";
	public static String ACTION_SETTING_CHANGED = EasyTouchService.class.getName() + ".SETTING_CHANGED";
	public static String ACTION_ANIMATION_SETTING_CHANGED = EasyTouchService.class.getName()
			+ ".ANIMATION_SETTING_CHANGED";
	public static String ACTION_APP_LAUNCHER_CHANGED = EasyTouchService.class.getName() + ".APP_LAUNCHER_CHANGED";
	public static String ACTION_OPEN_TOUCH = EasyTouchService.class.getName() + ".OPEN_TOUCH";

	/**
	 * Written from the updateAppLauncher thread: false while a rebuild runs, true once
	 * appLaunchers holds the finished list.
	 */
	public static boolean isLoadedApps = false;
	public static List<AppLauncher> appLaunchers;

	/**
	 * Stops and then starts the service through the given context.
	 */
	public static void restart(Context context) {
		Intent service = new Intent(context, EasyTouchService.class);
		context.stopService(service);
		context.startService(service);
	}

}
