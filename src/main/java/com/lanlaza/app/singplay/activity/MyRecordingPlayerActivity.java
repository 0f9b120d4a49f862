package com.lanlaza.app.singplay.activity;

import android.os.Bundle;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.fragment.MyRecordingPlayerFragment;

/**
 * Hosts the recording player. The fragment reads "extra_data" (the RecItem) and
 * "extra_from_karaoke" from this activity's intent.
 */
public class MyRecordingPlayerActivity extends BaseActivity {

    public MyRecordingPlayerFragment fragment;

    @Override
    public void onBackPressed() {
        // A sheet, popup or guide on the back stack closes first. Otherwise the fragment saves the
        // take, or keeps the screen open by returning true.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrecording_player);

        fragment = new MyRecordingPlayerFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }
}
