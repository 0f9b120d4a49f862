/*
 * Full-screen share screen for a recording, sized to the display height. It has no toolbar setup
 * and closes without a transition animation.
 */
package com.lanlaza.app.singplay.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.lanlaza.app.singplay.R;

public class MyRecordingShareActivity extends BaseActivity {

    public enum ShareMode {
        SHARE_WITH_VIDEO,
        SHARE_WITH_AUDIO
    }

    /**
     * The width matches the parent and the height is taken from the display metrics in pixels.
     */
    public final void initWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources suppress the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrecording_share);
        initWindow();
    }

}
