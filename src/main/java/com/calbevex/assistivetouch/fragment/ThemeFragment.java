/*
 * Shows the theme market in a grid. A background thread fetches the catalogue, caches it when the
 * server answers and falls back to the cache when it does not. The main thread then sorts the
 * themes and gives each one a status. That status decides what a tap does: buy (free, or after a
 * confirmed coin payment), download, or apply an installed theme. The fragment's handler carries
 * both the delayed "still loading" text and the result back to its thread. onResume recomputes
 * every status, so installs done outside the app show up.
 */
package com.calbevex.assistivetouch.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.assistivetouch.adapter.ThemeMarketGridAdapter;
import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.holo.EasyTouchService;
import com.calbevex.assistivetouch.holo.MainActivity;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.simpletools.common.DownloadService;
import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.ui.DialogPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The theme market: the server's catalogue (or its cached copy), each theme with its cover, price
 * and status. A theme is bought with the coins that MainActivity holds, then downloaded through
 * DownloadService; an installed one is applied.
 */
public class ThemeFragment extends Fragment implements ThemeMarketGridAdapter.OnDownloadClickedListener {

	/**
	 * The application context, taken in onCreate. The loading thread, updateStatus and the
	 * download service all use it, so none of them needs the activity.
	 */
	private Context context;
	private View contentView;
	private GridView gvTheme;
	private TextView tvProgress;
	private TextView tvError;
	private ThemeMarketGridAdapter adapter;
	/**
	 * Bound to the looper of the thread that creates the fragment. The loading thread posts its
	 * result here so the views are touched on that thread.
	 */
	private Handler handler = new Handler();

	/** Shown when the catalogue takes long to come. */
	private Runnable stillLoading = new Runnable() {
		@Override
		public void run() {
			tvProgress.setText(R.string.msg_loading_themes_still);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.layout_fragment_theme, container, false);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must be looked up before loadThemes, which changes their visibility at once.
		gvTheme = (GridView) contentView.findViewById(R.id.gv_theme);
		tvProgress = (TextView) contentView.findViewById(R.id.tv_progress);
		tvError = (TextView) contentView.findViewById(R.id.tv_error);
		loadThemes();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Installs and uninstalls made meanwhile change the statuses.
		if (adapter != null) {
			for (ThemeBean bean : adapter.getList()) {
				updateStatus(bean);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending "still loading" text so it does not fire after the view is torn down.
		handler.removeCallbacks(stillLoading);
	}

	/**
	 * Asks the server for the catalogue and caches it; without an answer the cached copy is shown.
	 */
	private void loadThemes() {
		tvProgress.setText(R.string.msg_loading_themes);
		tvProgress.setVisibility(View.VISIBLE);
		tvError.setVisibility(View.GONE);
		gvTheme.setVisibility(View.GONE);
		// If no result arrives within 5000 ms the progress text changes; showThemes removes this
		// callback.
		handler.postDelayed(stillLoading, 5000);
		new Thread() {
			public void run() {
				ThemeLogic themeLogic = ThemeLogic.getInstance(context);
				ArrayList<ThemeBean> beans = themeLogic.loadThemesBeansFromBAE(context);
				// A null result counts as no answer from the server, so only an answered catalogue
				// overwrites the cache.
				if (beans != null) {
					themeLogic.saveThemebeansObject(context, beans);
				} else {
					beans = themeLogic.loadThemeBeansFromCache(context);
				}
				final ArrayList<ThemeBean> themes = beans;
				handler.post(new Runnable() {
					@Override
					public void run() {
						showThemes(themes);
					}
				});
			};
		}.start();
	}

	private void showThemes(ArrayList<ThemeBean> themes) {
		handler.removeCallbacks(stillLoading);
		// The fragment may have been detached while the thread ran. The callback is removed before
		// this check so it cannot fire later.
		if (getActivity() == null) {
			return;
		}
		tvProgress.setVisibility(View.GONE);
		if (themes == null || themes.isEmpty()) {
			// null means neither the server nor the cache gave a list; an empty list means the
			// catalogue has no themes.
			tvError.setText(themes == null ? R.string.error_load_theme : R.string.theme_null);
			tvError.setVisibility(View.VISIBLE);
			return;
		}
		// Highest weight first.
		Collections.sort(themes, new Comparator<ThemeBean>() {
			@Override
			public int compare(ThemeBean lhs, ThemeBean rhs) {
				// Sorts by weight, highest first. For lhs weight 2 and rhs weight 5 the result is
				// 3, so the theme with weight 5 comes first.
				return rhs.weight - lhs.weight;
			}
		});
		for (ThemeBean bean : themes) {
			updateStatus(bean);
		}
		adapter = new ThemeMarketGridAdapter(themes);
		adapter.setOnDownloadClickedListener(this);
		gvTheme.setAdapter(adapter);
		gvTheme.setVisibility(View.VISIBLE);
	}

	/**
	 * Installed: update when the server has a newer version. Not installed: bought or to buy.
	 */
	private void updateStatus(ThemeBean bean) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(bean.packageName, 0);
			// An installed version 3 against a catalogue version 4 gives STATUS_UPDATE. An equal
			// or newer installed version gives STATUS_INSTALLED.
			bean.status = info.versionCode < bean.versionCode ? ThemeBean.STATUS_UPDATE : ThemeBean.STATUS_INSTALLED;
		} catch (PackageManager.NameNotFoundException e) {
			// When the theme is not installed, its paid record decides between BOUGHT and BUY.
			bean.status = ThemeLogic.getInstance(context).isPaidTheme(context, bean) ? ThemeBean.STATUS_BOUGHT
					: ThemeBean.STATUS_BUY;
		}
	}

	@Override
	public void onDownloadClicked(int position, final ThemeBean themeInfo) {
		MainActivity activity = (MainActivity) getActivity();
		switch (themeInfo.status) {
		case ThemeBean.STATUS_BUY:
			// A price of 0 or less counts as free and is bought at once with no dialog. A negative
			// coin balance shows the loading toast instead of being compared with the price.
			if (themeInfo.gold <= 0) {
				buy(themeInfo);
			} else if (activity.getPoint() < 0) {
				Toast.makeText(context, R.string.toast_error_coin_loading, Toast.LENGTH_SHORT).show();
			} else if (activity.getPoint() < themeInfo.gold) {
				// With 30 coins and a price of 50 the not-enough toast is shown; with 50 coins or
				// more the confirm dialog opens.
				Toast.makeText(context, R.string.toast_error_coin_not_enough, Toast.LENGTH_SHORT).show();
			} else {
				DialogPlus.Builder builder = new DialogPlus.Builder(activity);
				builder.setTitle(R.string.download_theme);
				builder.setMessage(themeInfo.getName() + ": " + themeInfo.gold + " " + getString(R.string.coins));
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((MainActivity) getActivity()).spendPoints(themeInfo.gold);
						buy(themeInfo);
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		case ThemeBean.STATUS_BOUGHT:
		case ThemeBean.STATUS_UPDATE:
			download(themeInfo);
			break;
		case ThemeBean.STATUS_INSTALLED:
			Toast.makeText(context, R.string.theme_exists, Toast.LENGTH_SHORT).show();
			// Applying saves the package as the current theme and restarts the service so the
			// panel uses it. It then updates the activity's selection and opens its drawer.
			ThemeLogic.getInstance(context).setThemePackageName(context, themeInfo.packageName);
			EasyTouchService.restart(context);
			activity.updateMyThemeSelectedIndex();
			activity.openDrawer();
			break;
		}
	}

	private void buy(ThemeBean themeInfo) {
		// The paid record makes later updateStatus calls return BOUGHT while the theme is not
		// installed, so a failed download can be retried without paying again.
		ThemeLogic.getInstance(context).savePaidTheme(context, themeInfo);
		themeInfo.status = ThemeBean.STATUS_BOUGHT;
		adapter.notifyDataSetChanged();
		download(themeInfo);
	}

	/**
	 * Saved as <package>.apk in the theme folder; the install screen opens when it is done.
	 */
	private void download(ThemeBean themeInfo) {
		DownloadTask task = new DownloadTask(themeInfo.getName(), themeInfo.apkUrl, ThemeLogic.getThemeApkDownloadPath(),
				themeInfo.packageName + ".apk", true, 1);
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("download_task", task);
		// The download runs in DownloadService and nothing here waits for it; statuses are
		// refreshed in onResume.
		context.startService(intent);
		Toast.makeText(context, R.string.theme_begin_download, Toast.LENGTH_SHORT).show();
	}
}
