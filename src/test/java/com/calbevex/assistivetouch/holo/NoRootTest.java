/*
 * Checks that panel actions needing root report this by toast when no su can be run. The back
 * action toasts as soon as it is tapped. The screenshot result toast comes later, so the test
 * polls for it.
 */
package com.calbevex.assistivetouch.holo;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A device without su (run with nothing of the device on the PATH, see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class NoRootTest extends ServiceTestBase {

	@Test
	public void rootActionsSayThatTheyNeedRoot() throws Exception {
		// The delay is stored as 0 before start() so the service starts with it.
		config.edit().putInt("screenshot_delay", 0).commit();
		start();
		openPanel();
		tap(main(R.id.btn_second_panel_7)); // back
		assertEquals(host.app().getString(R.string.error_operation_need_root), ShadowToast.getTextOfLatestToast());

		tap(main(R.id.btn_second_panel_5)); // screenshot
		// Polls because the screenshot's toast is not there straight after the tap.
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.app().getString(R.string.toast_error_root_not_has_root).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
