package com.calbevex.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbevex.assistivetouch.holo.EasyTouchService;

import backend.Backend;

import cn.bmob.Bmob;
import cn.bmob.util.BmobInternal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays Android's part for the tests: runs the service starts and stops that the app asks for,
 * lets the main looper and the app's worker threads work, and reads what is on screen.
 */
public class Host {

	private ServiceController<EasyTouchService> service;

	public Host() {
		// The app keeps singletons in static fields; each test starts from none, as a new process.
		for (String name : new String[] { "logic.AssistiveTouchLogic", "logic.EasyTouchLogic", "logic.ThemeLogic",
				"logic.AdvertisementLogic", "logic.DataInterfaceManager", "logic.VersionLogic",
				"logic.offer.OfferLogic" }) {
			try {
				Field field = Class.forName("com.calbevex.assistivetouch." + name).getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			} catch (Exception e) {
				// A renamed class or field fails at once instead of leaving state from an earlier
				// test.
				throw new AssertionError(e);
			}
		}
		// Static caches of the service, reset for the same reason.
		EasyTouchService.isLoadedApps = false;
		EasyTouchService.appLaunchers = null;
	}

	/** Installs an app whose activity pkg.Main is in the launcher under label. */
	public void installApp(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.installPackage(info);
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		// The activity's own label is what the launcher query shows.
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
	}

	/** The next activity that the app started, or null. */
	public Intent nextStartedActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Serves the backend stand-in and initializes the Bmob client until its init is answered. */
	public void initializeBmob(String applicationId) throws Exception {
		Backend.start();
		// Cleared so the wait sees this init's answer and not an earlier one.
		BmobInternal.remoteHost = null;
		Bmob.initialize(app(), applicationId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BmobInternal.remoteHost != null;
			}
		});
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// setup() runs create, start and resume. idle then runs whatever those posted.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the manifest names as the launcher. */
	public Activity launchLauncher() throws ClassNotFoundException {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Carries out the pending stops and starts of EasyTouchService; returns the running one. */
	public EasyTouchService services() {
		ShadowApplication shadow = shadowOf(app());
		Intent intent;
		// Stops come before starts, so a stop followed by a start ends with a new running service.
		while ((intent = shadow.getNextStoppedService()) != null) {
			if (isTouchService(intent) && service != null) {
				service.destroy();
				service = null;
			}
		}
		while ((intent = shadow.getNextStartedService()) != null) {
			if (isTouchService(intent)) {
				if (service == null) {
					// Built once. Later starts reuse it, as Android delivers onStartCommand to the
					// running service.
					service = Robolectric.buildService(EasyTouchService.class, intent).create();
				}
				service.startCommand(0, 1);
			}
		}
		idle();
		return touchService();
	}

	public EasyTouchService touchService() {
		return service == null ? null : service.get();
	}

	public void stopTouchService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	private static boolean isTouchService(Intent intent) {
		return intent.getComponent() != null
				&& EasyTouchService.class.getName().equals(intent.getComponent().getClassName());
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper. */
	public void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Lets the main looper and worker threads run until the condition holds (10 s at most). */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline of 10 s, polled every 20 ms, so worker threads get real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			idle();
			Thread.sleep(20);
		}
		// A last idle delivers what the work behind the condition posted.
		idle();
	}

	/** The views in windows of their own (the floating button, the panel, overlays). */
	public List<View> windows() {
		WindowManager wm = (WindowManager) app().getSystemService(Application.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(wm);
		return shadow.getViews();
	}

	/** The texts of the visible text views under root, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
