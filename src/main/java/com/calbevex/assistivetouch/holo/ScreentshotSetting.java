/*
 * Settings screen for screenshots with three controls: a spinner for the capture mode, an editable
 * folder under external storage, and a spinner for the capture delay. Each spinner writes its
 * choice to AssistiveTouchLogic as soon as an item is selected. The folder is saved only when the
 * done button is pressed and the folder exists or can be created. initUI() first reads the current
 * values from AssistiveTouchLogic, so each control opens on the stored setting.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;

import java.io.File;

public class ScreentshotSetting extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_setting_screenshot);

        initUI();
    }

    private void initUI() {
        Spinner spScreenshotMode = (Spinner) findViewById(R.id.sp_screenshot_mode);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.screenshot_modes,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spScreenshotMode.setAdapter(adapter);
        // The stored mode is used directly as the spinner position, while the listener maps
        // positions 0, 1 and 2 to named constants; the two agree only while those constants equal
        // their positions.
        spScreenshotMode.setSelection(AssistiveTouchLogic.getInstance().getScreenshotMode(
                this.getApplicationContext()));
        spScreenshotMode
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parentView,
                            View selectedItemView, int position, long id) {
                        // Positions beyond 2 change nothing.
                        switch (position) {
                            case 0:
                                AssistiveTouchLogic
                                        .getInstance()
                                        .setScreenshotMode(
                                                getApplicationContext(), AssistiveTouchLogic.MODE_SCREENSHOT_DEFAULT);
                                break;

                            case 1:
                                AssistiveTouchLogic
                                        .getInstance()
                                        .setScreenshotMode(
                                                getApplicationContext(), AssistiveTouchLogic.MODE_SCREENSHOT_POWER_HOME);
                                break;

                            case 2:
                                AssistiveTouchLogic
                                        .getInstance()
                                        .setScreenshotMode(
                                                getApplicationContext(), AssistiveTouchLogic.MODE_SCREENSHOT_POWER_VOLUME);
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parentView) {
                    }
                });

        // The folder is split into a fixed base, the external storage path shown with a trailing
        // slash, and an editable part relative to that base.
        File externalStorageDir = Environment.getExternalStorageDirectory();
        String extStorageDirPath = externalStorageDir.getAbsolutePath();

        TextView tvDir = (TextView) findViewById(R.id.tv_dir_base);
        tvDir.setText(extStorageDirPath + "/");

        String showingDirPath = "";
        String dirPath = AssistiveTouchLogic.getInstance()
                .getScreenshotSaveDir(getApplicationContext());
        // When the stored folder contains the storage path, the first base-length-plus-one
        // characters are dropped: with base /storage/emulated/0 (19 characters) and stored
        // /storage/emulated/0/Pictures, subSequence starts at 20 and the field shows Pictures.
        // Otherwise the field starts empty.
        if(dirPath.contains(extStorageDirPath)){
            showingDirPath = dirPath.subSequence(extStorageDirPath.length() + 1, dirPath.length()).toString();
        }
        EditText etDir = (EditText) findViewById(R.id.tv_dir);
        etDir.setText(showingDirPath);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etDir = (EditText) findViewById(R.id.tv_dir);

                // The base is read again at click time and joined to the typed relative path with
                // a slash, so the value saved is a full path.
                File externalStorageDir = Environment.getExternalStorageDirectory();
                String extStorageDirPath = externalStorageDir.getAbsolutePath();
                String saveDir = extStorageDirPath + "/" + etDir.getText().toString();
                File file = new File(saveDir);
                // A missing folder is created together with any missing parents; if mkdirs fails,
                // an error toast is shown and the old setting is kept. An existing folder is saved
                // without further checks.
                if(!file.exists()){
                    boolean succ = file.mkdirs();
                    if(!succ){
                        Toast.makeText(getApplicationContext(),
                                R.string.toast_error_save_dir, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }

                AssistiveTouchLogic.getInstance().setScreenshotSaveDir(getApplicationContext(),
                        saveDir);

                Toast.makeText(getApplicationContext(),
                        R.string.toast_success_save_dir, Toast.LENGTH_SHORT)
                        .show();
            }
        });

        Spinner spScreenshotDelay = (Spinner) findViewById(R.id.sp_screenshot_delay);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.screenshot_delay,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spScreenshotDelay.setAdapter(adapter);
        // The stored delay is in milliseconds and maps to positions 0–4 as 0, 3000, 5000, 10000
        // and 20000; any other stored value leaves position 0, the zero-delay entry.
        int screenshotDelay = AssistiveTouchLogic.getInstance().getScreenshotDelay(getApplicationContext());
        int position = 0;
        switch (screenshotDelay) {
            case 0:
                position = 0;
                break;
            case 3000:
                position = 1;
                break;
            case 5000:
                position = 2;
                break;
            case 10000:
                position = 3;
                break;
            case 20000:
                position = 4;
                break;
            default:
                break;
        }
        spScreenshotDelay.setSelection(position);

        spScreenshotDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reverse of the mapping above: for example, position 3 stores 10000 ms, and a
                // position outside 0–4 stores 0.
                int delay = 0;
                switch (position) {
                    case 0:
                        delay = 0;
                        break;
                    case 1:
                        delay = 3000;
                        break;
                    case 2:
                        delay = 5000;
                        break;
                    case 3:
                        delay = 10000;
                        break;
                    case 4:
                        delay = 20000;
                        break;
                }
                AssistiveTouchLogic.getInstance().setScreenshotDelay(getApplicationContext(), delay);
                System.out.println("delay=" + delay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Finishes the screen when the btn_navigation_back view reports a click; other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_navigation_back:
                finish();
                break;
            default:
                break;
        }
    }
}
