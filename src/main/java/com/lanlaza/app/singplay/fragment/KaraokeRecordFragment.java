/*
 * Shows a full-screen overlay on top of the activity's content that, after an optional
 * interstitial ad, counts down 3-2-1 and then pops itself. onViewCreated takes a snapshot of the
 * activity content, blurs it as the backdrop, and then either shows the panel at once or loads an
 * ad whose events lead on to showPanel. showPanel starts the countdown straight away when a
 * headset or Bluetooth audio route is on; otherwise it shows a confirm panel whose OK button
 * starts it. The countdown runs on a Timer thread and posts to the main-thread Handler, which
 * animates each digit and calls dismiss after the last tick. The exiting and recording flags stop
 * repeated dismissal and block keys once the countdown has begun, and onDestroyView tells the
 * listener to start while recording is set and then resets both flags.
 */
package com.lanlaza.app.singplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.ui.constants.Flags;
import app.util.Logger;
import app.audio.decode.BitmapUtils;
import app.audio.decode.ViewAnimations;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.LocalInterstitialAdActivity;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.SingPlay;
import com.lanlaza.app.singplay.common.manager.AdManager;

import java.util.Timer;
import java.util.TimerTask;

public class KaraokeRecordFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {

    private static final String TAG = KaraokeRecordFragment.class.getSimpleName();

    /**
     * The timer sends 3, 2, 1 and then 0, so only indices 2, 1 and 0 are read, through count - 1.
     * The value 0 leads to dismiss instead of an image.
     */
    private int[] countdownImages = new int[]{R.drawable.ic_karaoke_recording_count_1, R.drawable.ic_karaoke_recording_count_2, R.drawable.ic_karaoke_recording_count_3};

    /**
     * Set once dismiss has begun the exit animation. After that, later dismiss calls and ad events
     * do nothing until onDestroyView clears it.
     */
    private boolean exiting;
    /**
     * True from the start of the countdown. While it is true, every key is consumed, dismiss fades
     * the countdown container instead of the panel, and onDestroyView calls the listener.
     */
    private boolean recording;
    private Handler handler;
    private Timer countdownTimer;

    private View container;
    private View countdownContainer;
    private ImageView backgroundView;
    private ImageView countdownView;

    private Settings settings;

    /**
     * Starts at 5, then is replaced in turn by the stored setting, by the Remote Config value or
     * default, and again after a successful fetch.
     */
    private long adInterval = 5;
    /**
     * Recordings started since an ad event last reset it. It is saved under "singplay_recording"
     * so it lasts across instances.
     */
    private int recordingCount;
    /**
     * Set once an ad event has been handled by showing the ad or by the fallback, so that
     * startCountdown does not count that recording.
     */
    private boolean adWatched;

    private OnStartListener listener;
    private FirebaseRemoteConfig remoteConfig;

    public interface OnStartListener {

        void onStart();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0 is handled: a countdown tick whose arg1 is the count that remains.
        switch (msg.what) {
            case 0: {
                int count = msg.arg1;
                if (count > 0) {
                    countdownView.setImageResource(countdownImages[count - 1]);
                    // The digit fades in over 500 ms and fades out after a 500 ms delay, which
                    // fills the 1000 ms timer period. Count 0 (the fourth tick, at about 3 s)
                    // closes the overlay.
                    ViewAnimations.animateAlpha(countdownView, 0.0f, 1.0f, 500);
                    ViewAnimations.animateAlphaDelayed(countdownView, 1.0f, 0.0f, 500, 500);
                } else {
                    dismiss();
                }
            }
            break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_karaoke_record, container, false);
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
                // Once the countdown has started, every key, not only back, is consumed, so the
                // overlay cannot be left in the middle of it.
                if (recording) {
                    return true;
                }
                boolean handled = false;
                switch (keycode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back dismisses only on key up, but the key down is consumed too, so the
                        // activity never sees either half of the press.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            dismiss();
                        }
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        // The view must hold focus for its key listener to get the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        backgroundView = view.findViewById(R.id.karaoke_record_background);

        this.container = view.findViewById(R.id.karaoke_record_container);
        this.countdownContainer = view.findViewById(R.id.karaoke_record_countdown_container);

        countdownView = view.findViewById(R.id.karaoke_record_countdown);

        ImageButton okButton = view.findViewById(R.id.karaoke_record_ok);
        okButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 7 is the local interstitial started from the ad callback. Whatever its result,
            // the panel is shown afterwards.
            case 7: {
                showPanel();
            }
            break;
            default: {

            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Swaps the panels and starts the countdown directly, without the scale-in that
            // showPanel uses.
            case R.id.karaoke_record_ok: {
                container.setVisibility(View.GONE);
                countdownContainer.setVisibility(View.VISIBLE);
                startCountdown();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(this);

        settings = Settings.getInstance(getContext());
        // The stored count and interval are read first, so both have values before Remote Config
        // answers.
        recordingCount = settings.getIntOrZero("singplay_recording");
        adInterval = settings.getLong("singplay_recording_interval", 5);

        // load settings
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Takes the active Remote Config value, or the XML default, in place of the stored
        // interval. The fetch below may change it again later.
        adInterval = remoteConfig.getLong("ads_interval_recording");

        fetchRemoteConfig();
    }

    @Override
    public void onDestroyView() {
        // The listener learns of the start only here. The countdown reaching 0 leads here through
        // dismiss and the back-stack pop, and so does any other removal of the view while
        // recording is set.
        if (recording) {
            if (listener != null) {
                listener.onStart();
            }
        }
        // Drops queued ticks and the delayed pop, and stops the timer, so nothing runs against a
        // view that is gone.
        handler.removeCallbacksAndMessages(null);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
        // Reset so that a new view for the same instance starts idle.
        recording = false;
        exiting = false;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Turning on the drawing cache of the activity content yields a bitmap of what lies under
        // the overlay.
        final View contentView = getActivity().findViewById(R.id.content);
        contentView.setWillNotCacheDrawing(false);
        contentView.setDrawingCacheEnabled(true);

        Bitmap bitmap = contentView.getDrawingCache(true);
        if (bitmap != null) {
            // The sharp snapshot becomes this view's background, so the overlay at first looks
            // like the screen beneath. The blurred copy then fades in on top of it.
            view.setBackground(new BitmapDrawable(getResources(), bitmap));

            bitmap = BitmapUtils.blur(getContext(), bitmap, 10.0f);
            if (bitmap != null) {
                // Black at alpha 0x99 (153 of 255, about 60%) darkens the blurred copy.
                BitmapUtils.fillColor(bitmap, Color.argb(0x99, 0x00, 0x00, 0x00));
                backgroundView.setImageBitmap(bitmap);
            }
        }
        ViewAnimations.animateAlpha(backgroundView, 0.0f, 1.0f, 250);

        // Showing ad here
        boolean showAds = settings.getBooleanOrFalse("show_ads");
        // Without ads the panel appears at once. With ads it stays hidden behind a loading view
        // until an ad event arrives.
        if (!showAds) {
            showPanel();
        } else {
            container.setVisibility(View.GONE);

            final View loadingView = view.findViewById(R.id.karaoke_record_loading);
            ViewAnimations.fadeIn(loadingView, 250);

            adWatched = false;
            AdManager adManager = SingPlay.getAdManager();
            AdManager.AdLoadRequest<InterstitialAd> request = new AdManager.InterstitialAdRequest(getContext(), "YOUR_FAN_PLACEMENT_ID");
            request.withCallback(new AdManager.AdCallback<AdManager.InterstitialAdRequest>() {

                @Override
                public void onAdEvent(AdManager.InterstitialAdRequest adOwner, Message msg) {
                    // An event that arrives once the overlay is closing or gone has no panel to
                    // show.
                    if (exiting || !isAdded()) {
                        return;
                    }
                    // Event 0 shows the loaded ad. Event 1 destroys the ad and falls back to the
                    // local interstitial or to the panel. Event 5 destroys it and shows the panel.
                    // Other codes are ignored.
                    switch (msg.what) {
                        case 0: {
                            adOwner.getLoadedAd().show();
                            adWatched = true;
                            // Both showing the ad and the fallback reset the saved count to 0.
                            // Event 5 does not, so a recording made after it is still counted.
                            recordingCount = 0;
                            settings.putInt("singplay_recording", recordingCount);
                            settings.save();
                        }
                        break;
                        case 1: {
                            if (adOwner.getLoadedAd() != null) {
                                adOwner.getLoadedAd().destroy();
                            }
                            ViewAnimations.fadeOut(loadingView, 250);
                            // When the flag is on, the panel waits for onActivityResult with code
                            // 7.
                            if (Flags.ENABLED) {
                                startActivityForResult(new Intent(getActivity(), LocalInterstitialAdActivity.class), 7);
                            } else {
                                showPanel();
                            }
                            adWatched = true;
                            recordingCount = 0;
                            settings.putInt("singplay_recording", recordingCount);
                            settings.save();
                        }
                        break;
                        case 5: {
                            if (adOwner.getLoadedAd() != null) {
                                adOwner.getLoadedAd().destroy();
                            }
                            ViewAnimations.fadeOut(loadingView, 250);
                            showPanel();
                        }
                        break;
                        default: {

                        }
                        break;
                    }
                }
            });
            adManager.load(request);
        }
    }

    private void fetchRemoteConfig() {
        boolean cacheExpired = false;
        // Developer mode would force an expiration of 0, so every fetch goes to the server. With
        // the settings built in onCreate it is off, so fetched values are reused for up to 3600 s.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpired = true;
        }
        long cacheExpiration = 3600;
        if (cacheExpired) {
            cacheExpiration = 0L;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.debug(TAG, "fetch onComplete task: " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // The fetched values are activated before getLong reads them. The new
                            // interval is then saved, so the next onCreate starts from it.
                            remoteConfig.activateFetched();
                            adInterval = remoteConfig.getLong("ads_interval_recording");
                            settings.putLong("singplay_recording_interval", adInterval);
                            settings.save();
                            Logger.debug(TAG, "### ads_interval_recording: " + adInterval);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(Exception e) {
                        // A failure is only logged, and adInterval keeps its earlier value.
                        e.printStackTrace();
                        Logger.error(TAG, "fetch onFailure " + e.getMessage());
                    }
                });
    }

    private void dismiss() {
        // Guards against a second call, such as back during the exit animation, which would post
        // another pop.
        if (exiting) {
            return;
        }
        if (recording) {
            ViewAnimations.scaleAndFadeOut(countdownContainer, 1.0f, 0.9f, 250);
        } else {
            ViewAnimations.scaleAndFadeOut(container, 1.0f, 0.9f, 250);
        }
        ViewAnimations.animateAlpha(backgroundView, backgroundView.getAlpha(), 0.0f, 250);
        // The pop waits 500 ms, twice the 250 ms animations, so they finish first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Popping while not resumed can throw on a saved state; in that case the pop
                // waits for onResume.
                if (isResumed()) {
                    // Any exception from the pop is caught and ignored, so it does not propagate
                    // out of this runnable.
                    try {
                        getFragmentManager().popBackStack();
                    } catch (Exception e) {

                    }
                } else {
                    popPending = true;
                }
            }
        }, 500);
        // Set after posting, but the runnable runs only later on the main thread, so the flag is
        // already set by the time the pop happens.
        exiting = true;
    }

    private void startCountdown() {
        // Ticks run at 0, 1000, 2000 and 3000 ms on the timer thread with countdown values 3, 2, 1
        // and 0. After sending 0 the value drops to -1, and the task cancels its own timer.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {

            private int countdown = 3;

            @Override
            public void run() {
                handler.obtainMessage(0, countdown, 0).sendToTarget();
                if (--countdown < 0 && countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer.purge();
                    countdownTimer = null;
                }
            }
        }, 0L, 1000L);
        // Set before any tick reaches the Handler, because handleMessage runs on this thread only
        // after this method returns.
        recording = true;

        // count recordings made since the last ad was shown
        if (!adWatched) {
            recordingCount += 1;
            settings.putInt("singplay_recording", recordingCount);
            settings.save();
        }
    }

    private void showPanel() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // If a wired headset or a Bluetooth audio route is on, the confirm panel is skipped and
        // the countdown starts 250 ms later, once the scale-in is done. Otherwise the panel waits
        // for OK.
        if (audioManager.isWiredHeadsetOn()
                || audioManager.isBluetoothScoOn()
                || audioManager.isBluetoothA2dpOn()) {
            container.setVisibility(View.GONE);
            countdownContainer.setVisibility(View.VISIBLE);
            ViewAnimations.scaleAndFadeIn(countdownContainer, 0.9f, 1.0f, 250);
            countdownContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startCountdown();
                }
            }, 250);
        } else {
            container.setVisibility(View.VISIBLE);
            countdownContainer.setVisibility(View.GONE);
            ViewAnimations.scaleAndFadeIn(container, 0.9f, 1.0f, 250);
        }
    }

    public void setListener(OnStartListener listener) {
        this.listener = listener;
    }
}
