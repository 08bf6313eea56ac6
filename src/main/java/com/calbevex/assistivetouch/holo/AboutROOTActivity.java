/*
 * Only inflates its layout after BaseActivity's onCreate has run; it holds no state and handles no
 * input.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Bundle;

import com.calbevex.simpletools.common.BaseActivity;

/**
 * Explains which actions need root.
 */
public class AboutROOTActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_root);
	}
}
