/*
 * Shows a screenshot read from the file path in the screenshot_filepath extra and asks the user
 * whether it looks right. The same question dialog appears when the image is tapped, or when Back
 * is pressed while an image is loaded. Confirming shows a toast with where the file is saved, and
 * denying flips the stored invert-colour setting. Either answer finishes the activity, and a file
 * that cannot be decoded finishes it at once.
 */
package com.calbevex.assistivetouch.holo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.ui.DialogPlus;

public class ScreenshotPreviewActivity extends BaseActivity {
    /**
     * Path from the launching intent; it also appears in the saved-at toast.
     */
    private String screenshotFilePath;
    /**
     * Decoded screenshot; null means decoding failed, and then Back is not intercepted.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_screenshot_preview);

        final ImageView ivScreenshotPreview = (ImageView) findViewById(R.id.iv_screenshot_preview);
        ivScreenshotPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPlus.Builder builder = new DialogPlus.Builder(ScreenshotPreviewActivity.this);
                builder.setIcon(R.drawable.ic_alert);
                builder.setTitle(R.string.title_screenshot_preview_dialog);
                builder.setMessage(R.string.msg_screenshot_preview_dialog);
                // One listener serves both buttons and tells them apart by which: BUTTON_POSITIVE
                // is the correct answer, and anything else is treated as not correct.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.screenshot_saved_at_n, screenshotFilePath),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Stores the opposite of the current invert-colour flag, so each
                            // not-correct answer toggles it.
                            AssistiveTouchLogic.getInstance().setInvertColor(getApplicationContext(),
                                    !AssistiveTouchLogic.getInstance().isInvertColor(getApplicationContext()));
                            Toast.makeText(ScreenshotPreviewActivity.this, R.string.msg_invert_colors_effective, Toast.LENGTH_LONG).show();
                        }

                        finish();
                    }
                };
                builder.setPositiveButton(R.string.correct, listener);
                builder.setNegativeButton(R.string.not_correct, listener);
                builder.create().show();
            }
        });

        Intent intent = getIntent();
        screenshotFilePath = intent.getStringExtra("screenshot_filepath");
        // decodeFile yields null for a missing or undecodable file, and the activity then finishes
        // without showing anything.
        bitmap = BitmapFactory.decodeFile(screenshotFilePath);
        if (bitmap != null) {
            ivScreenshotPreview.setImageBitmap(bitmap);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the dialog and consumes the key only while a bitmap is loaded; otherwise the
        // default Back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bitmap != null) {
                DialogPlus.Builder builder = new DialogPlus.Builder(ScreenshotPreviewActivity.this);
                builder.setIcon(R.drawable.ic_alert);
                builder.setTitle(R.string.title_screenshot_preview_dialog);
                builder.setMessage(R.string.msg_screenshot_preview_dialog);
                // Same answers as the image-tap dialog: positive shows the saved path, negative
                // toggles invert colours, and both finish.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.screenshot_saved_at_n, screenshotFilePath),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            AssistiveTouchLogic.getInstance().setInvertColor(getApplicationContext(),
                                    !AssistiveTouchLogic.getInstance().isInvertColor(getApplicationContext()));
                            Toast.makeText(ScreenshotPreviewActivity.this, R.string.msg_invert_colors_effective, Toast.LENGTH_LONG).show();
                        }

                        finish();
                    }
                };
                builder.setPositiveButton(R.string.correct, listener);
                builder.setNegativeButton(R.string.not_correct, listener);
                builder.create().show();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
