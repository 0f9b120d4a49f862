/*
 * Full-screen export screen for a recording: it sizes the window to the display, shows the export
 * layout with a back-arrow toolbar, and closes without a transition animation.
 */
package com.lanlaza.app.singplay.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.lanlaza.app.singplay.R;

public class MyRecordingExportActivity extends BaseActivity {

    /**
     * The height is the display height in pixels rather than MATCH_PARENT, and it is set after
     * setContentView in onCreate.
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
        setContentView(R.layout.activity_myrecording_export);
        initToolbar();
        initWindow();

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back_n);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
