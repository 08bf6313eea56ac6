/*
 * Runs the app's main screen: a tab pager, a sliding drawer listing installed themes, and a coin
 * balance fed by the offer service. onCreate settles offerEnable, waiting briefly for a refresh
 * when needed, and builds the UI from it. It then starts the service and runs the timed update and
 * rate checks. Point requests hand the main-thread handler to OfferLogic, whose messages update
 * mPoint and the coin label. onStart reloads the themes each time the screen shows, and the back
 * key may show an ad dialog whose button ends the activity.
 */
package com.calbevex.assistivetouch.holo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.assistivetouch.adapter.MainTabsAdapter;
import com.calbevex.assistivetouch.bean.Advertisement;
import com.calbevex.assistivetouch.bean.AppUpdate;
import com.calbevex.assistivetouch.logic.AdvertisementLogic;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.MarketLogic;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.assistivetouch.logic.VersionLogic;
import com.calbevex.assistivetouch.logic.offer.OfferLogic;
import com.calbevex.assistivetouch.utils.Trigger;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;
import com.calbevex.simpletools.common.ui.DialogPlus;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {

	/**
	 * Decided in onCreate before initUI; the tab array length, the pager adapter and the coin
	 * row's visibility are built from it once, so a later change would not rebuild them.
	 */
	private boolean offerEnable;
	private SlidingDrawer slidingDrawer;
	private GridView gvMyThemes;
	private TextView tvMyCoins;
	private Adapter adapter;
	/**
	 * Tab views in page order: index i stands for pager page i, so the length must match the page
	 * count of tabsAdapter.
	 */
	private View[] tabs;
	private ViewPager viewPager;
	private MainTabsAdapter tabsAdapter;

	/** 我的Coins数量，-1表示正在加载，-2表示加载失败 */
	private int mPoint = -1;

	/**
	 * Set only by the ad dialog's button before finish(); onDestroy then kills this package's
	 * background processes.
	 */
	private boolean isFinish = false;
	
	/**
	 * Built as a field of the activity, so it binds to the main looper and handleMessage may touch
	 * tvMyCoins; OfferLogic receives it in getPoints, showOffer and spendPoints.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The "points" value is optional here; if present it updates the label, and in either
			// case a fresh getPoints request follows, whose answer comes back as another message.
			case 11:
				Bundle data = msg.getData();
				Object objPoints = data.get("points");
				if (objPoints!=null) {
					int points = ((Number) objPoints).intValue();
					mPoint = points;
					tvMyCoins.setText(String.valueOf(mPoint));
				}
				OfferLogic.getInstance(MainActivity.this).getPoints(MainActivity.this, handler);
				break;
			case 10:
				// Unlike case 11, "points" is cast without a null check, so this message must
				// always carry it.
				int points = ((Number) msg.getData().get("points")).intValue();
				mPoint = points;
				tvMyCoins.setText(String.valueOf(mPoint));
				LogUtils.i("points=" + points);
				break;
			case -10:
				// The label tells a blocked offer service apart from a plain load error.
				mPoint = -2;
				if (OfferLogic.isOfferBlocked()) {
					tvMyCoins.setText(R.string.activity_theme_market_error_load_point_blocked);
				} else {
					tvMyCoins.setText(R.string.error_load_point);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform throws if a window feature is requested after content is added, so this
		// must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_main);

		MobclickAgent.onError(this);

		// Only posts the fade; it starts 3500 ms later on the handler while the rest of onCreate
		// carries on.
		showCover();
		
		offerEnable = MarketLogic.isOfferEnable(getApplicationContext());
		// offerEnable must be final before initUI, which sizes the tab array and the pager adapter
		// from it. The value is read again once the background refresh ends, or after 3 s.
		if(!offerEnable && AndroidUtils.isNetworkAvailable(getApplicationContext())){
			Thread refresh = new Thread(){
				public void run() {
					MarketLogic.updateWhetherMarketPass(getApplicationContext());
				};
			};
			refresh.start();
			try {
				// Waits at most 3000 ms on the main thread; a slower refresh keeps running, but
				// this instance does not read offerEnable again.
				refresh.join(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			offerEnable = MarketLogic.isOfferEnable(getApplicationContext());
		}
		
		initUI();

		// 打开easytouch
		if(AssistiveTouchLogic.getInstance().isAssistantTouchEnable(getApplicationContext())){
			startService(new Intent(getApplicationContext(), EasyTouchService.class));
		}
		
		// 检查应用升级
		if(Trigger.isTrigger(getApplicationContext(), "check_version_update", 172800000L, System.currentTimeMillis())){
			new Thread() {
				@Override
				public void run() {
					if (AndroidUtils.isNetworkAvailable(getApplicationContext())) {
						AppUpdate appUpdate = VersionLogic.getInstance().getAppUpdateFromBAE(
								getApplicationContext());
						// The trigger is reset after any fetch made with network, whether or not
						// an update came back; without network it is left alone, so the next
						// launch tries again.
						Trigger.updateTrigger(getApplicationContext(), "check_version_update");
						if (appUpdate != null) {
							VersionLogic.getInstance().showAppUpdateNotification(
									getApplicationContext(), appUpdate);
						}
					}
				}
			}.start();
		}
		
		// rate
		if(!AndroidUtils.getSharedPreferencesBooleanValue(getApplicationContext(), "rated", false)){
			if(Trigger.isTrigger(getApplicationContext(), "rate_dialog", 259200000L, System.currentTimeMillis())){
				showRateDialog();
				Trigger.updateTrigger(getApplicationContext(), "rate_dialog");
			}
		}
		
		// onKeyDown asks for the loaded advertisement; until one is available, back keeps its
		// default handling.
		AdvertisementLogic.getInstance().load(getApplicationContext());
	}

	private void initUI() {
		if(offerEnable){
			// With offers there are two tabs (control panel, theme); without, only the control
			// panel, and the theme tab is hidden.
			tabs = new View[2];
		}else{
			tabs = new View[1];
		}
		
		viewPager = (ViewPager)findViewById(R.id.pager);
		tabsAdapter = new MainTabsAdapter(getApplicationContext(), getSupportFragmentManager(), offerEnable);
		viewPager.setAdapter(tabsAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab row in step with swipes; position indexes tabs directly.
				setTabSelected(tabs[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		if(offerEnable){
			tabs[0] = findViewById(R.id.tab_control_panel);
			tabs[1] = findViewById(R.id.tab_theme);
			tabs[0].setOnClickListener(this);
			tabs[1].setOnClickListener(this);
			// With offers the theme tab, page 1, is shown first; without, the only page, 0.
			setTabSelected(tabs[1]);
		}else{
			tabs[0] = findViewById(R.id.tab_control_panel);
			tabs[0].setOnClickListener(this);
			findViewById(R.id.tab_theme).setVisibility(View.GONE);
			setTabSelected(tabs[0]);
		}
		
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_offer).setOnClickListener(this);
		tvMyCoins = (TextView) findViewById(R.id.tv_my_coins);
		gvMyThemes = (GridView) findViewById(R.id.gv_my_themes);
		gvMyThemes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter adapter = (Adapter) parent.getAdapter();
				// Marks the tapped theme, stores its package as the current theme and restarts
				// EasyTouchService.
				adapter.setSelectedIndex(position);

				PackageInfo packageInfo = (PackageInfo) parent.getItemAtPosition(position);
				String packageName = packageInfo.packageName;
				ThemeLogic.getInstance(getApplicationContext()).setThemePackageName(getApplicationContext(),
						packageName);
				EasyTouchService.restart(getApplicationContext());
			}

		});

		gvMyThemes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				PackageInfo packageInfo = (PackageInfo) parent.getItemAtPosition(position);
				String packageName = packageInfo.packageName;

				String selectedPackageName = ThemeLogic.getInstance(getApplicationContext())
						.getThemePackageName(getApplicationContext());
				// The current theme and this app's own package, shown as the default theme, cannot
				// be uninstalled here and only get a toast. Returning true consumes the long
				// press, so the item click does not also fire.
				if (selectedPackageName.equals(packageName) || getPackageName().equals(packageName)) {
					Toast.makeText(getApplicationContext(), R.string.toast_error_delete_theme, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = ApplicationUtils.getDeletePackageIntent(packageInfo.packageName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				return true;
			}

		});

		slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		slidingDrawer.setOnDrawerOpenListener(this);
		slidingDrawer.setOnDrawerCloseListener(this);
		// A click listener makes the drawer content clickable, so taps on its empty parts are
		// consumed and do not reach views beneath; onClick has no case for this id and ignores
		// them.
		slidingDrawer.findViewById(R.id.content).setOnClickListener(this);
		if(!offerEnable){
			findViewById(R.id.lay_my_coins).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each start resets the coin state: with network mPoint becomes -1 and a request goes out;
		// without it, mPoint becomes -2 and the offer button is hidden.
		if(AndroidUtils.isNetworkAvailable(getApplicationContext())){
			OfferLogic.getInstance(this).getPoints(this, handler);
			findViewById(R.id.btn_offer).setVisibility(View.VISIBLE);
			tvMyCoins.setText(R.string.activity_theme_market_loading_point);
			mPoint = -1;
		}else{
			findViewById(R.id.btn_offer).setVisibility(View.GONE);
			tvMyCoins.setText(R.string.activity_theme_market_error_load_point_network);
			mPoint = -2;
		}

		// Reloaded on every start, so themes installed or removed meanwhile, as by the long-press
		// uninstall, appear.
		ArrayList<PackageInfo> themes = ThemeLogic.getInstance(getApplicationContext()).getInstalledThemes(
				getApplicationContext());

		// The adapter is made once; later starts only swap its list.
		if (adapter == null) {
			adapter = new Adapter(themes);
			gvMyThemes.setAdapter(adapter);
		} else {
			adapter.setList(themes);
		}

		// Positions may shift with the new list, so the indicator index is found again.
		updateMyThemeSelectedIndex();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer. Otherwise, if an ad is loaded, it is shown in a dialog
		// and the key is consumed, and the dialog's button sets isFinish and finishes. With no ad
		// the default back handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (slidingDrawer.isOpened()) {
				slidingDrawer.close();
				return true;
			}else{
				Advertisement advertisement = AdvertisementLogic.getInstance().getAdvertisement();
				if (advertisement != null) {
					DialogPlus dialog = AdvertisementLogic.getInstance().buildDialog(this, advertisement,
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isFinish = true;
							finish();
						}
					});
					dialog.show();
					return true;
				}
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// True only after the ad dialog's finish; a plain back leaves the processes alone.
		if(isFinish){
			am.killBackgroundProcesses(getPackageName());
		}
	}

	/* ---------------封面-------------- */
	private void showCover() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Fades the cover from opaque to clear over 1000 ms; fillAfter keeps it clear
				// until onAnimationEnd sets it GONE, after which it takes no touches.
				Animation anim = new AlphaAnimation(1, 0);
				anim.setFillAfter(true);
				anim.setDuration(1000);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						findViewById(R.id.lay_cover).setVisibility(View.GONE);
					}
				});
				findViewById(R.id.lay_cover).startAnimation(anim);
			}
		}, 3500);
	}

	/**
	 * Scans the grid's list for the stored theme package, the last match winning; -1 means none
	 * and shows no indicator. Example: list [own package, theme A] with A stored gives index 1.
	 * gvMyThemes must already have its adapter, as onStart ensures.
	 */
	public void updateMyThemeSelectedIndex() {
		String packageName = ThemeLogic.getInstance(getApplicationContext()).getThemePackageName(
				getApplicationContext());
		int selectedIndex = -1;
		Adapter adapter = (Adapter) gvMyThemes.getAdapter();
		ArrayList<PackageInfo> list = adapter.getList();
		for (int i = 0; i < list.size(); i++) {
			PackageInfo packageInfo = list.get(i);
			if (packageName.equals(packageInfo.packageName)) {
				selectedIndex = i;
			}
		}
		adapter.setSelectedIndex(selectedIndex);
	}

	public class Adapter extends BaseAdatperImpl<PackageInfo> {

		/**
		 * -1 means no item shows the selected indicator.
		 */
		private int selectedIndex = -1;

		public Adapter(ArrayList<PackageInfo> list) {
			super(list);
		}

		@Override
		public long getItemId(int position) {
			// Every position gets the same value, the item layout's resource id.
			return R.layout.item_theme_list;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			PackageInfo packageInfo = (PackageInfo) getItem(position);

			Context context = parent.getContext();
			PackageManager pm = context.getPackageManager();

			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView ivSelectedIndicator = (ImageView) convertView.findViewById(R.id.iv_selected_indicator);

			// INVISIBLE rather than GONE keeps the indicator's space, so items keep the same
			// layout either way.
			if (position == selectedIndex) {
				ivSelectedIndicator.setVisibility(View.VISIBLE);
			} else {
				ivSelectedIndicator.setVisibility(View.INVISIBLE);
			}

			String packageName = packageInfo.packageName;
			// The app's own package is listed as the default theme under a fixed label instead of
			// its app label.
			if (packageName.equals(context.getPackageName())) {
				tvName.setText(R.string.default_theme);
			} else {
				tvName.setText(packageInfo.applicationInfo.loadLabel(pm));
			}

			ivIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));

			return convertView;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.notifyDataSetChanged();
			this.selectedIndex = selectedIndex;
		}

	}

	public void openDrawer() {
		slidingDrawer.open();
	}

	@Override
	public void onDrawerOpened() {
		// The handle's selected state follows the drawer, so its drawable can show open or closed.
		findViewById(R.id.handle).setSelected(true);
	}

	@Override
	public void onDrawerClosed() {
		findViewById(R.id.handle).setSelected(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_control_panel:
			onTabClicked(v);
			break;
		case R.id.tab_theme:
			onTabClicked(v);
			break;
		case R.id.btn_setting:
			Intent settingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.btn_offer:
			// Passes handler so any point messages from the offer screen reach handleMessage.
			OfferLogic.getInstance(getApplicationContext()).showOffer(this, handler);
			break;
		default:
			break;
		}
	}

	private void onTabClicked(View v) {
		setTabSelected(v);
	}

	/**
	 * Matches by view id: the matching tab is selected and the pager moves to page i with a smooth
	 * scroll, and the others are deselected. bringChildToFront changes the drawing order, and
	 * requestLayout and invalidate make it show. A page change calls back here through
	 * onPageSelected with the same tab.
	 */
	private void setTabSelected(final View selectedTab){
		for (int i = 0; i < tabs.length; i++) {
			View t = tabs[i];
			if (t.getId() == selectedTab.getId()) {
				t.setSelected(true);
				viewPager.setCurrentItem(i, true);
				ViewParent parentView = t.getParent();
				parentView.bringChildToFront(t);
				parentView.requestLayout();
				t.invalidate();
			} else {
				t.setSelected(false);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private boolean isOldUser() {
		if (getPackageName().contains("com.calbevex.easytouch")) {
			if (AndroidUtils.isFirst("check_old_user", getApplicationContext())) {
				boolean isOldUser = false;
				try {
					PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.calbevex.assistivetouch", 0);
					if (pkgInfo != null) {
						isOldUser = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (!isOldUser) {
					try {
						PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.calbevex.assistivetouch.holo", 0);
						if (pkgInfo != null) {
							isOldUser = true;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (!isOldUser) {
					try {
						PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.calbevex.assistivetouch.pink", 0);
						if (pkgInfo != null) {
							isOldUser = true;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				
				AndroidUtils.setSharedPreferencesBooleanValue(getApplicationContext(), "is_old_user", isOldUser);
			}

			return AndroidUtils.getSharedPreferencesBooleanValue(getApplicationContext(), "is_old_user", false);
		} else {
			return false;
		}

	}

	private void showRateDialog(){
		
		DialogPlus.Builder builder = new DialogPlus.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_rate);
		builder.setTitle(R.string.thanks);
		builder.setMessage(R.string.info_rate);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_NEGATIVE :
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_POSITIVE://rate
					// The flag is written before the store intent, so it is set even when no
					// market app takes the intent and the toast shows instead.
					getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("rated", true).commit();
					try {
		                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		                marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
		                startActivity(marketIntent);
		            } catch (Exception e){
		            	e.printStackTrace();
		            	Toast.makeText(getApplicationContext(), getString(R.string.error_no_market_client), Toast.LENGTH_LONG).show();
		            }
					break;
				case DialogInterface.BUTTON_NEUTRAL://share
					// Sends the share text and subject as plain text to whatever app handles
					// ACTION_SEND.
					Intent intent=new Intent(Intent.ACTION_SEND);     
		            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.info_share));
		            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_share));     
		            intent.setType("text/plain");     
		            startActivity(intent);
					break;
				}
			}
		};
		
		builder.setPositiveButton(getString(R.string.rate), listener);
		builder.setNeutralButton(getString(R.string.share), listener);
		builder.setNegativeButton(getString(R.string.not_now), listener);
		
		builder.create().show();
		
	}
	
	public int getPoint(){
		return mPoint;
	}
	
	public void setPoint(int point){
		mPoint = point;
	}
	
	/**
	 * Lowers the local count at once, e.g. 120 - 30 = 90, before OfferLogic answers; a later
	 * message carrying "points" overwrites mPoint with its value.
	 */
	public void spendPoints(int point){
		mPoint -= point;
		OfferLogic.getInstance(getApplicationContext()).spendPoints(point, MainActivity.this, handler);
	}
}
