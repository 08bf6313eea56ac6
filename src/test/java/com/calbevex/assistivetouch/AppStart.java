package com.calbevex.assistivetouch;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): boots the app as Android does, with Robolectric as the host and the
 * backend stand-in serving, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The backend serves before the app starts, since start-up may already call it.
		Backend.start();
		Host host = new Host();
		// The Application named in the manifest has been created; it asked for its service.
		Activity activity = host.launchLauncher();
		// Runs the service start that the Application asked for. Without it no floating window
		// exists.
		host.services();
		// 5 s of main-looper time lets delayed posts run before the screen is read.
		host.idleFor(5000);

		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		for (String text : Host.visibleTexts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		System.out.println("=== Windows of their own ===");
		for (View view : host.windows()) {
			// The activity's own window is in this list too, and was printed above.
			if (view == activity.getWindow().getDecorView()) {
				continue;
			}
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			System.out.println("  " + view.getClass().getSimpleName() + " "
					+ (view.getVisibility() == View.VISIBLE ? "visible" : "hidden") + " at " + params.x + ","
					+ params.y + " size " + params.width + "x" + params.height + " alpha "
					+ (view.getBackground() == null ? "-" : view.getBackground().getAlpha()));
		}
	}
}
