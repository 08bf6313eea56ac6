/*
 * Checks two basics under Robolectric. The string resource class must resolve the app name. The
 * hidden-launcher list kept through AssistiveTouchLogic must save, query and delete component
 * names.
 */
package com.calbevex.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;

import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void stringResourceResolvesThroughPinnedR() {
		assertEquals("Floating Button", context.getString(R.string.app_name));
	}

	@Test
	public void hiddenLauncherStoreSavesQueriesAndDeletes() {
		AssistiveTouchLogic logic = AssistiveTouchLogic.getInstance();
		ComponentName a = new ComponentName("pkg.a", "pkg.a.Main");
		ComponentName b = new ComponentName("pkg.b", "pkg.b.Main");
		logic.saveHideAppLauncher(context, a);
		logic.saveHideAppLauncher(context, b);
		logic.saveHideAppLauncher(context, a);
		// Saving a twice is kept as two entries, so the three saves a, b, a give three results,
		// not two.
		assertEquals(3, logic.queryHidedAppLaunchers(context).size());

		logic.deleteHidedAppLauncher(context, a);
		ArrayList<ComponentName> left = logic.queryHidedAppLaunchers(context);
		// One delete of a removes both of its copies, leaving only b.
		assertEquals(1, left.size());
		assertTrue(left.contains(b));
	}
}
