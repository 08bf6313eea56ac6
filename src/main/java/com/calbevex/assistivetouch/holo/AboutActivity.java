/*
 * Shows the about screen; the activity only inflates its layout after BaseActivity's own setup.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Bundle;

import com.calbevex.simpletools.common.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
	}
}
