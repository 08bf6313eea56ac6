/*
 * Shared base for the tests of the floating service. start() gets the service from Host and waits
 * until the main and favourites panels exist and the app list is loaded. The other helpers then
 * find its windows through host.windows() and its views through the service's fields. The gesture
 * helpers send raw touch events with set timings and run the looper, so the view's gesture
 * detector can tell a tap, a double tap and a long press apart.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calbevex.assistivetouch.Host;
import com.calbevex.assistivetouch.bean.IconBean;
import com.calbevex.assistivetouch.ui.FloatImageButton;
import com.calbevex.assistivetouch.ui.WindowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts EasyTouchService as the app does and touches its own views.
 */
public abstract class ServiceTestBase {

	final Host host = new Host();
	/**
	 * The same "config" preferences that the tests write before the service or a gesture reads
	 * them.
	 */
	final SharedPreferences config = host.app().getSharedPreferences("config", Context.MODE_PRIVATE);
	EasyTouchService service;

	EasyTouchService start() throws Exception {
		service = host.services();
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return service.panels.containsKey(R.id.lay_main_custom) && service.panels.containsKey(R.id.lay_favor)
						&& EasyTouchService.isLoadedApps;
			}
		});
		return service;
	}

	/**
	 * Fails the test when no floating button is among the host's windows, rather than returning
	 * null.
	 */
	FloatImageButton button() {
		for (View view : host.windows()) {
			if (view instanceof FloatImageButton) {
				return (FloatImageButton) view;
			}
		}
		throw new AssertionError("no floating button");
	}

	/**
	 * The panel's window is the dialog's parent, and its visibility tells whether the panel is
	 * showing.
	 */
	View window() {
		return (View) service.floatingDialog.getParent();
	}

	/** A finger down and up; the view's gesture detector decides what it was. */
	void tap(View view) {
		// The 400 ms idle runs past the default 300 ms double-tap timeout, so the tap is settled
		// as a single tap before returning.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		host.idleFor(400);
	}

	/**
	 * Taps the view and runs the main looper one task at a time until an activity is started;
	 * returns whether the panel window was still showing at that moment.
	 */
	boolean panelShownAtLaunch(View view) {
		// Down and up share one timestamp. The started activity is only peeked, so the caller can
		// still take it with nextStartedActivity; the loop gives up after 1001 tasks.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		for (int i = 0; shadowOf(host.app()).peekNextStartedActivity() == null; i++) {
			if (i > 1000) {
				throw new AssertionError("nothing started");
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return window().getVisibility() == View.VISIBLE;
	}

	void longPress(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger is held for 700 ms, past the default 500 ms long-press timeout, before it is
		// lifted.
		host.idleFor(700);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 10, 0));
		host.idleFor(400);
	}

	void doubleTap(View view) {
		// The second down comes 50 ms after the first up, inside the double-tap timeout.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 10, 10, 0));
		host.idleFor(400);
	}

	/** The recent tasks window that is showing, else the last one opened. */
	WindowView recentTasksWindow() {
		// The choice keeps being replaced while the chosen window is not visible. Windows gone,
		// visible, gone therefore yield the visible one, and with none visible the last is
		// returned.
		WindowView window = null;
		for (View view : host.windows()) {
			if (view instanceof WindowView && (window == null || window.getVisibility() != View.VISIBLE)) {
				window = (WindowView) view;
			}
		}
		return window;
	}

	/** The Mail app runs, and its task is among the recent ones after the given others. */
	void mailIsARecentTask(ActivityManager.RecentTaskInfo... others) {
		// The given tasks come first in the recent list and Mail's task last; Mail is also set as
		// a running process with pid 99.
		host.installApp("com.example.mail", "Mail");
		ActivityManager am = (ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.mail", "com.example.mail.Main"));
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>(Arrays.asList(others));
		tasks.add(task);
		shadowOf(am).setRecentTasks(tasks);
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.example.mail", 99,
				new String[] { "com.example.mail" })));
	}

	void openPanel() {
		tap(button());
		assertEquals(View.VISIBLE, window().getVisibility());
	}

	/**
	 * Looks the icon up in service.iconBeans by view id and fails the test when it is absent.
	 */
	View main(int id) {
		IconBean iconBean = service.iconBeans.get(id);
		assertNotNull(iconBean);
		return iconBean.view;
	}

}
