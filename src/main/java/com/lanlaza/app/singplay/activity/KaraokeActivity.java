/*
 * Hosts a KaraokeFragment and lets it take part in back-press handling and in the shared-element
 * entry animation. onCreate builds the fragment, sets up the transition, adds the fragment
 * synchronously and then asks for RECORD_AUDIO. Because the fragment exists before the transition
 * listener can fire, the listener can hide album art when the transition starts and reveal it when
 * it ends.
 */
package com.lanlaza.app.singplay.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;

import app.core.kit.base.util.TransitionCallbacks;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.fragment.KaraokeFragment;

public class KaraokeActivity extends BaseActivity {
    public static final String TAG = KaraokeActivity.class.getSimpleName();

    public KaraokeFragment fragment;

    @Override
    public void finish() {
        super.finish();
        // Below Lollipop there is no shared-element transition, so the exit animation is switched
        // off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at a back press; when handleExit returns true, the
        // activity stays open.
        if (fragment != null && fragment.handleExit()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karaoke);

        Log.d(TAG, "KaraokeActivity new Fragment");
        fragment = new KaraokeFragment();

        setupTransition();
        showFragment(fragment);
        // The return value is ignored: the fragment is shown whether or not recording permission
        // is granted, and the result reaches the base onRequestPermissionsResult.
        checkPermissions(1, new String[] { Manifest.permission.RECORD_AUDIO });
    }

    public final void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.arc_motion);

            getWindow().setSharedElementEnterTransition(transition);
            transition.setDuration(300);

            transition.addListener(new TransitionCallbacks() {

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onTransitionEnd(Transition transition) {
                    // The listener removes itself, so the album-art reveal runs only once, on the
                    // first entry transition.
                    transition.removeListener(this);
                    if (fragment != null)
                        fragment.revealAlbumArt(transition);
                }

                @Override
                public void onTransitionStart(Transition transition) {

                    if (fragment != null)
                        fragment.hideAlbumArt(transition);
                }
            });
        }
    }



    public final void showFragment(KaraokeFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();

        // Runs the replace at once so the fragment is already added when this method logs it and
        // when the transition callbacks reach it.
        getSupportFragmentManager().executePendingTransactions();

        Log.d(TAG,"karaoke added ? "+ fragment.isAdded());
    }
}
