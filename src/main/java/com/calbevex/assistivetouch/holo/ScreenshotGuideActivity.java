/*
 * Shows a DialogPlus guide about taking screenshots; pressing its positive button dismisses the
 * dialog and finishes the activity.
 */
package com.calbevex.assistivetouch.holo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calbevex.simpletools.common.ui.DialogPlus;

public class ScreenshotGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogPlus.Builder builder = new DialogPlus.Builder(this);
        builder.setIcon(R.drawable.ic_alert);
        builder.setTitle(R.string.title_guide_screenshot);
        builder.setMessage(R.string.guide_screenshot);
        // The activity sets no layout of its own, so finishing it here is what removes it once the
        // user confirms.
        builder.setPositiveButton(R.string.i_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ScreenshotGuideActivity.this.finish();
            }
        });
        builder.create().show();
    }
}
