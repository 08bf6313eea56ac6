package com.calbevex.simpletools.common;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens. A layout that holds the navigation back button gets it wired to
 * finish() once the content is set.
 */
public class BaseActivity extends Activity {

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// onContentChanged runs after every setContentView, so a new layout gets its button wired
		// again. Layouts without it are left alone.
		View back = findViewById(R.id.btn_navigation_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
