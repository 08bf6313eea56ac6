/*
 * Shows layout_screen_light with the window at full brightness, keeps the previous window
 * brightness, and puts it back in onDestroy.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Bundle;
import android.view.WindowManager;

import com.calbevex.simpletools.common.BaseActivity;

public class ScreenLightActivity extends BaseActivity {
    /**
     * Window brightness read at creation and restored on destroy; the platform default is a
     * negative value that means no override.
     */
    private float screenBrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_screen_light);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        screenBrightness = lp.screenBrightness;
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = screenBrightness;
        getWindow().setAttributes(lp);
    }

}
