/*
 * Measures the delay between playing and recording audio and stores it in Settings, showing an
 * animated note image and blocking the back button while it works. onCreate stops playback and
 * requests RECORD_AUDIO. Once that permission is held, either straight away or in
 * onRequestPermissionsResult, startSync runs an AsyncTaskLoader whose background work raises the
 * alarm stream to full volume through the speakerphone, asks Karaoke to calibrate, and polls for a
 * positive delay. onLoadFinished saves the delay, marks auto sync as done, sends an analytics
 * event and finishes with RESULT_OK. The loading and destroyed flags link the loader callbacks to
 * back-press handling and to teardown.
 */
package com.lanlaza.app.singplay.activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import app.analytics.AnalyticsManager;
import app.analytics.AnalyticsTracker;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.analytics.EventName;
import com.lanlaza.app.singplay.service.Karaoke;
import com.lanlaza.app.singplay.service.Playback;

/**
 * Auto Sync. <br/>
 * 오토 싱크를 실행시키 위한 액티비ㅣ
 */

public class AutoSyncActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Integer> {

    public ImageView noteImage;
    public Karaoke karaoke;
    /**
     * Set when the "auto_sync" setting is not yet true. It doubles the number of calibration
     * rounds and picks which analytics parameter gets reported.
     */
    public boolean firstSync;

    /**
     * True from loader creation until the load finishes or the activity is destroyed;
     * onBackPressed ignores back presses while it is set.
     */
    public boolean loading;
    /**
     * Lets onLoadFinished still save the result after teardown while skipping the view and
     * finish() steps.
     */
    public boolean destroyed;
    public AsyncTaskLoader syncLoader;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            // Request code 1 matches the checkPermissions call in onCreate. Only the first grant
            // result decides the outcome, and on denial no sync starts.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    for (int i = 0, len = permissions.length; i < len; i++) {
                        String permission = permissions[i];

                        Log.d(
                                TAG,
                                "onRequestPermissionsResult permission: " + permission
                                        + ", result: " + grantResults[i]);
                    }

                    startSync();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static final String TAG = AutoSyncActivity.class.getSimpleName();

    public final void startSync() {
        // forceLoad is needed because initLoader does not by itself make an AsyncTaskLoader run
        // loadInBackground.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onBackPressed() {
        if (loading) {
            // prevent exit
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // noteImage has to be bound here because onCreateLoader casts and starts its drawable as
        // soon as a sync begins.
        setContentView(R.layout.activity_auto_sync);
        noteImage = findViewById(R.id.note);

        Playback.getInstance(this).stop();

        karaoke = Karaoke.getInstance(this);

        // Reads true only when "auto_sync" is unset or false, so a sync runs twice until one run
        // has completed and onLoadFinished has saved the flag.
        firstSync = !Settings.getInstance(this).getBooleanOrFalse("auto_sync");

        loading = false;
        destroyed = false;

        if (checkPermissions(1,
                new String[] { android.Manifest.permission.RECORD_AUDIO })) {
            startSync();
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        // Shows the note animation as soon as the loader exists; its drawable must be an
        // AnimationDrawable or the cast throws.
        loading = true;
        AnimationDrawable drawable = (AnimationDrawable) noteImage.getDrawable();
        drawable.start();
        syncLoader = new AsyncTaskLoader<Integer>(this) {
            @Override
            public Integer loadInBackground() {
                int syncDelay = 0;
                Log.d(AutoSyncActivity.TAG, "loadInBackground+");

                Context context = getApplicationContext();

                // 기존 볼륨과 설정 저장
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The audio mode, speakerphone state and alarm volume are captured before anything
                // changes, so the finally block can put each one back.
                int mode = audioManager.getMode();
                audioManager.setMode(AudioManager.MODE_CURRENT);
                boolean speakerphoneOn = audioManager.isSpeakerphoneOn();
                audioManager.setSpeakerphoneOn(true);
                int prevVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

                // 최대 볼륨으로 고정
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0);

                try {
                    // At worst one round takes about 10 s: 2 s + 5 s of sleep, then 5 polls of up
                    // to 100 ms each plus 500 ms gaps. A first sync runs two rounds, about 20 s.
                    int repeatCount = 1;
                    if(firstSync) {
                        repeatCount = 2;
                    }

                    for (int repeat = 0; repeat < repeatCount; repeat++) {
                        Thread.sleep(2000);

                        AutoSyncActivity.this.karaoke.calibrateRecordingDelay();
                        Thread.sleep(5000);

                        for (int i = 0; i < 5; i++) {
                            // Only the last round's value survives; on a first sync the first
                            // round's delay is overwritten by the second round's.
                            syncDelay = AutoSyncActivity.this.pollSyncDelay(karaoke);
                            if( syncDelay > 0 )
                                break;
                            Thread.sleep(500);
                        }

                        Log.d(TAG, "syncDelay : "+syncDelay +"   " + repeat + "times");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // 볼륨 복원
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    am.setStreamVolume(AudioManager.STREAM_ALARM, prevVolume, 0);
                    am.setSpeakerphoneOn(speakerphoneOn);
                    am.setMode(mode);
                }

                Log.d(TAG, "loadInBackground-");
                return   syncDelay;
            }
        };
        return syncLoader;
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer delay) {
        loading = false;
        Settings settings = Settings.getInstance(this);
        // The delay is saved even when the activity has already been destroyed; only the UI and
        // analytics steps below are skipped.
        settings.putInt("sync_delay_v3", delay);
        settings.putBoolean(
                "auto_sync", true);
        settings.commit();

        if (destroyed) {
            return;
        }

        AnimationDrawable drawable = (AnimationDrawable) noteImage.getDrawable();
        drawable.stop();

        // 최초 실행 시
        if(firstSync) {

            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.RUN_AUTOSYNC.getEventName());
            event.putParam("First Value", delay);
            event.putParam("Value For Model", android.os.Build.MODEL + ":" + delay );

            event.send();



        } else {

            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.RUN_AUTOSYNC.getEventName());
            event.putParam("Value", delay);
            event.putParam("Value For Model", android.os.Build.MODEL + ":" + delay );

            event.send();
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
    }

    @Override
    public void onDestroy() {
        if (syncLoader != null) {
            // cancelLoad only asks the loader to stop. A background run that is still going can
            // keep sleeping and still restores the audio settings in its finally block.
            syncLoader.cancelLoad();
            syncLoader = null;
        }
        loading = false;
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Reads karaoke.getDelay up to 10 times, 10 ms apart, and returns the first positive value.
     * Otherwise it returns the last value read, which may be 0 or negative; an exception is logged
     * and skips that try's sleep.
     */
    public final int pollSyncDelay(Karaoke karaoke) {
        int delay = 0;
        for (int i = 0; i < 10; i++) {
            try {
                delay = karaoke.getDelay();
                if (delay > 0) {
                    return delay;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return delay;
    }
}
