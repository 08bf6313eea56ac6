/*
 * Applies the stored screen brightness to a short-lived activity window, then finishes that
 * activity about 10 ms later.
 */
package com.calbevex.assistivetouch.holo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;

public class ScreenBrightUpdateActivity extends Activity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screenBrightness = AssistiveTouchLogic.getInstance().getScreenBrightness(getApplicationContext());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Divides by 255 to map a 0–255 level onto the window's 0.0–1.0 range: 255 gives 1.0, and
        // 128 gives about 0.502.
        lp.screenBrightness = screenBrightness / 255f;
        window.setAttributes(lp);

        // The finish is posted to run 10 ms later on the main thread instead of being called
        // inline, so onCreate returns with the new attributes already set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10);
    }

}
