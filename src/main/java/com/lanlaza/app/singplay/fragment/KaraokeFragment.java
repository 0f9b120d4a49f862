/*
 * Drives the karaoke screen for one song: it takes the song from the launching intent, prepares a
 * project through the project file manager, and lets the user play, seek, change tempo, pitch and
 * vocal removal, and record a voice take over the track. Engine setup runs from a Handler message,
 * after an optional quick guide is dismissed. When the project needs it, the engine first decodes
 * the song into a project file, and the audio buffers arrive through the recording callbacks to be
 * written by an AudioFileCreator. Record, tools and refresh requests made during decoding are kept
 * in flags and carried out when decoding reports success. A finished take is saved through a
 * confirmation popup and then opened in the recording player activity, while exiting stops
 * playback and decoding and deletes the folders of a decode still in progress.
 */
package com.lanlaza.app.singplay.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.Logger;
import app.analytics.AnalyticsManager;
import app.analytics.AnalyticsTracker;
import app.audio.decode.BundleUtils;
import app.audio.decode.FileUtils;
import app.audio.decode.AudioFileListener;
import app.audio.decode.ViewAnimations;
import app.consent.AlbumArtLoader;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MyRecordingPlayerActivity;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.analytics.EventName;
import com.lanlaza.app.singplay.common.manager.ProjectFileManager;
import com.lanlaza.app.singplay.common.manager.QuickGuideManager;
import com.lanlaza.app.singplay.common.util.AudioFileCreator;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.service.Karaoke;
import com.lanlaza.app.singplay.service.KaraokeEngine;
import com.lanlaza.app.singplay.view.BlurImageView;
import com.lanlaza.app.singplay.view.KaraokeSeekBar;

/**
 * The fragment is its own Handler callback, click listener, engine state and progress listener,
 * and audio file listener, so all of these callbacks share the fields below. Callbacks such as
 * onProgress and onBufferRecordingDone hand their UI work to activity.runOnUiThread instead of
 * touching views directly.
 */
public class KaraokeFragment extends BaseFragment
        implements Handler.Callback, View.OnClickListener,
        Karaoke.StateListener, Karaoke.ProgressListener, KaraokeEngine.EngineListener,
        AudioFileListener {
    private final static String TAG = KaraokeFragment.class.getSimpleName();

    /**
     * Message codes for the handler. Codes 1 (open the recording player) and 3 (close-audio-apps
     * warning) appear as plain numbers in handleMessage, so any new code must avoid 0 to 3.
     */
    private final static int MSG_INITIALIZE_ENGINE = 0;
    private final static int MSG_SHOW_REVIEW        = 2;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Review prompt threshold. It starts at 10, onCreate replaces it with the default or last
     * activated remote config value, and a successful fetch replaces it again; onViewCreated
     * compares the stored review_count against it.
     */
    private long reviewInterval = 10;

    private ImageView 	backgroundView;
    private ImageView 	discView;
    private ImageView 	albumArtView;
    private TextView  	playTimeView;
    private TextView  	totalTimeView;
    private TextView    titleView;
    private TextView    artistView;

    private ImageButton backButton;
    private ImageButton toolsButton;
    private ImageButton refreshButton;
    private ImageButton recButton;
    private ImageButton playButton;
    private ImageButton voiceButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;

    private KaraokeSeekBar seekBar;
    private View recEffectView;
    private View recContainer;
    private View loadingContainer;

    private Handler handler;
    /**
     * Set once the engine has been initialized, or at once when no quick guide is shown.
     * handleExit finishes a recording instead of leaving only when this and recording are both
     * true.
     */
    private boolean engineReady;
    /**
     * When true, onKaraokeProgress leaves the seek bar alone; onViewCreated clears it.
     */
    private boolean progressLocked;
    /**
     * Chooses between a direct setProgress and the seek bar's smooth animation in
     * onKaraokeProgress; it is cleared when a post-recording popup closes or a cancel completes.
     */
    private boolean progressInstant;
    /**
     * Guards handleExit so the closing animation and the activity finish start only once.
     */
    private boolean exiting;
    /**
     * True while an overlay such as the tools panel, the record fragment or the save popup is up,
     * or while the recording controls animate back. Clicks on rec and tools are ignored in that
     * time, and so are clicks on the album art.
     */
    private boolean transitioning;
    /**
     * recording is set in the record fragment's start callback together with recordStartTime, an
     * elapsedRealtime stamp used for the three-second minimum in finishRecording and
     * cancelRecording.
     */
    private boolean recording;
    private long recordStartTime;
    /**
     * True from the launch of the recording player activity until its result comes back. Engine
     * state and karaoke progress callbacks are ignored in that window, so they don't change this
     * screen's controls.
     */
    private boolean inPlayerActivity;

    /**
     * Endless alpha blink on the record effect view while recording. It is cancelled and dropped
     * before a new one is made and when recording ends.
     */
    private ObjectAnimator blinkAnimator;

    private SongItem song;


    /**
     * Scroll position of the lyrics panel, saved when it closes and handed to the next one so
     * reopening keeps the place.
     */
    private int lyricsPosition = 0;
    /**
     * Cleared while the user drags the seek bar so onProgress doesn't move the thumb under the
     * finger; it is restored once the drag has sought the engine.
     */
    private boolean syncWithPlayer = true;
    private KaraokeEngine engine = null;
    private ProjectFileManager projectFileManager;
    /**
     * Wall-clock start of a decode, used only to log how long it took.
     */
    private long decodeStartTime = 0;
    /**
     * True while the engine decodes the song into the project's song file. It routes
     * onRecordingInitialize and onBufferRecordingDone to the decode path instead of the voice
     * recording path, and it makes handleExit delete the partial project.
     */
    private boolean decodingSong = false;
    /**
     * Actions requested while decoding is still running. After a successful decode,
     * onBufferRecordingDone runs the first one that is set, checking record, then tools, then
     * refresh, and clears that flag.
     */
    private boolean recordAfterDecode = false;
    private boolean toolsAfterDecode = false;
    private boolean refreshPending = false;
    /**
     * Whether playback was running when tools were asked for during decoding; if so, playback
     * resumes at savedProgress after the decode.
     */
    private boolean wasPlaying = false;
    /**
     * Shows decode progress as a percentage of the engine duration, set in onProgressRecording.
     */
    private ProgressBar decodingProgress = null;
    /**
     * Take settings for the current or next recording: speed, pitch, vocal removal, start
     * position, sync delay and length. After each save it is replaced by a fresh take that keeps
     * speed, pitch and vocal removal.
     */
    ProjectFileManager.TakeInfo projectSettings;

    /**
     * Seek bar position in milliseconds, captured before recording or before tools open during a
     * decode. Recording starts from it, and a cancel or a return from the player seeks back to it.
     */
    private int savedProgress;
    private int duration = 0;
    /**
     * Result of initializeEngine; when false, the rec button does nothing.
     */
    private boolean canRecord = true;

    /**
     * Last values chosen in the tools panel, passed back in when the panel next opens.
     * voiceMonitor is also reapplied on pause, on reopen and at recording start.
     */
    private int tempo;
    private int pitch;
    private boolean voiceMonitor = false;

    private Settings settings;

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult; REQ_LYRICS starts
     * a recording on RESULT_OK.
     */
    private static final int REQ_PLAYER_ACTIVITY = 5;
    private static final int REQ_LYRICS = 0;

    /**
     * Runs on the looper that created the handler in onViewCreated. Returning false on the early
     * exits lets the Handler's own handleMessage run, which does nothing for a plain Handler; true
     * marks the message handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INITIALIZE_ENGINE:
            {
                // Engine setup is refused below 100*1024*1024 = 104,857,600 bytes of free space,
                // since decoding and recording both write files. The popup's OK pops the popup and
                // finishes the activity.
                long freeSpace = FileUtils.getFreeSpace();
                if (freeSpace < (100*1024*1024)) {
                    Logger.error(TAG, "[handleMessage] Not enough disk space: " + freeSpace);
                    PopupFragment fragment = new PopupFragment();
                    fragment.setContentResId(R.string.msg_not_enough_disk_space);
                    fragment.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFragmentManager().popBackStackImmediate();
                            ActivityCompat.finishAfterTransition(getActivity());
                        }
                    });
                    getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                            .addToBackStack(PopupFragment.class.getSimpleName())
                            .commitAllowingStateLoss();

                    return false;
                }

                // initializeEngine shows its own error toasts and may already have started
                // exiting. On failure, recording stays disabled through canRecord, and no duration
                // or playback is set up.
                canRecord = initializeEngine();
                if (!canRecord) {
                    return false;
                }

                // The engine duration in milliseconds becomes the seek bar range, so seek bar
                // progress and engine positions share units; playback then starts at 0.
                duration = engine.getDuration();
                Logger.info(TAG, "get duration : " + duration);
                seekBar.setMax(duration);
                totalTimeView.setText(formatClock(seekBar.getMax()));
                engine.play(0);
                engineReady = true;
            }
            break;

            // Message 1 is sent on the SAVED state after a take is stored. It opens the project's
            // first recorded item in the player activity, and it gives up if there is no item.
            case 1:
            {
                // 녹음 플레이어 액티비티를 호출한다
                RecItem recItem = projectFileManager.getFirstRecItem();
                if (recItem == null) {
                    Logger.error(TAG, "failed to get rec item.");
                    return false;
                }

                // The extras carry the item and a flag saying the player was opened from karaoke.
                // inPlayerActivity is set afterwards, so this screen ignores engine callbacks
                // until onActivityResult clears it.
                Intent intent = new Intent(activity, MyRecordingPlayerActivity.class);

                intent.putExtra("extra_data", recItem);

                intent.putExtra("extra_from_karaoke", true);


                // On Lollipop and later, the album art is shared with the player under the name
                // thumb; earlier versions launch with the window animation turned off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(getActivity(), albumArtView, "thumb");

                    startActivityForResult(intent, REQ_PLAYER_ACTIVITY, options.toBundle());
                } else {
                    startActivityForResult(intent, REQ_PLAYER_ACTIVITY);
                    getActivity().overridePendingTransition(0, 0);
                }

                inPlayerActivity = true;
            }
            break;

            // Sent from onViewCreated once review_count has reached reviewInterval.
            case MSG_SHOW_REVIEW:
                getFragmentManager().beginTransaction()
                        .add(R.id.content, new ReviewFragment())
                        .addToBackStack(ReviewFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;

            // Warning card about other audio apps, added through the manager captured in
            // onViewCreated. commitAllowingStateLoss lets it go through even if the state has
            // already been saved.
            case 3:
                Logger.debug(TAG, "warning to close othe audio apps");
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction()
                            .add(R.id.content,
                                    MessageBoxCardViewFragment.newInstance(getString(R.string.msg_warning_close_audio_apps), "close_audio_apps"))
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
        }
        return true;
    }

    /**
     * Engine state changes drive the play button, keep-screen-on and the end of a recording. STOP
     * ends an active recording first. SAVED removes any queued message 1 before sending one, so
     * the player opens only once per save. All of this is skipped while the player activity is
     * open.
     */
    @Override
    public void onStateChanged(KaraokeEngine.State state) {
        Logger.debug(TAG, "onStateChanged state: " + state);
        if (inPlayerActivity) {
            return;
        }
        switch (state){

            case INITED:
                recButton.setEnabled(true);
                playButton.setEnabled(true);
                voiceButton.setEnabled(true);
                voiceButton.setSelected(false);
                updatePlayTimeText();
                break;
            case PLAY:
                Logger.debug(TAG, "Play handle");
                playButton.setSelected(true);

                if (getView() != null) {
                    getView().setKeepScreenOn(true);
                }

                Logger.debug(TAG, "Play handle end");
                break;
            case PAUSE:
                Logger.debug(TAG, "pause handle");
                playButton.setSelected(false);

                if (getView() != null) {
                    getView().setKeepScreenOn(false);
                }

                Logger.debug(TAG, "pause handle end");
                break;

            case STOP:
                if (recording) {
                    finishRecording();
                }
                Logger.debug(TAG, "stop handle");
                playButton.setSelected(false);

                if (getView() != null) {
                    getView().setKeepScreenOn(false);
                }
                Logger.debug(TAG, "stop handle end");

                break;

            case SAVED:
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                break;

        }

    }

    @Override
    public void onStateChanged(Karaoke.State state) {}
    @Override
    public void onErrorRecording(int code) {
        Log.e(TAG, "Error on recorder. Code (" + code + ")");
    }
    /**
     * The engine reports its capture format here before any buffers arrive, and a new
     * AudioFileCreator with this fragment as listener is made each time. In decode mode it writes
     * the raw decoded song to the project's song file; otherwise it writes the voice to the voice
     * file, and the last argument differs between the two. If starting the writer throws, decode
     * retries are switched off and the exception goes on to the caller.
     */
    @Override
    public void onRecordingInitialize(int sampleRate, int channels, int channelConfig, int bufferSize, int encoding) {
        Log.d(TAG, "Recording initialized. app  / " + sampleRate + " / " + channels
                + " / " + channelConfig + " / " + bufferSize + "/" + encoding);

        try {

            if (decodingSong)
            {
                audioFileCreator = new AudioFileCreator();
                audioFileCreator.setListener(this);

                Logger.info(TAG,"=======================Decoding Mode=======================================");
                decodeStartTime = System.currentTimeMillis();

                audioFileCreator.startRecording(sampleRate, channels, channelConfig, bufferSize, projectFileManager.getSongFile(), encoding, AudioFileCreator.WriteDataFormat.RAW,false);
            } else {
                audioFileCreator = new AudioFileCreator();
                audioFileCreator.setListener(this);

                audioFileCreator.startRecording(sampleRate, channels, channelConfig, bufferSize, projectFileManager.getVoiceFile(), encoding, AudioFileCreator.WriteDataFormat.RAW,true);
            }
        } catch (Exception ex)
        {
            canRetryDecode = false;
            throw ex;
        }
    }

    /**
     * Buffers go to the current writer's queue. With no writer, the save-failed toast is shown
     * only once per recording, because saveErrorShown is reset only when a recording starts. After
     * that, the rec button cancels the take instead of offering to save it.
     */
    @Override
    public void onBufferRecording(byte[] buffer, int length) {
        if (audioFileCreator != null) {
            audioFileCreator.enqueueBuffer(buffer, length);
        } else if (!saveErrorShown) {
            saveErrorShown = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.msg_recording_save_failed);
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Formats the elapsed time for the decode log. The last field is the remaining milliseconds
     * and can take three digits: 65,432 ms gives min 1, sec 5 and ms 432, printed as 01:05:432.
     */
    private String formatTimecode(int ms) {
        int sec = ms / 1000;
        int min = sec / 60;
        sec = sec % 60;
        ms = ms % 1000;
        return String.format("%02d", min) + ":" + String.format("%02d", sec) + ":" + String.format("%02d", ms);
    }

    /**
     * Decode position as a whole percent of the engine duration, truncated: 30,000 of 240,000 ms
     * gives 0.125 * 100 = 12.
     */
    @Override
    public void onProgressRecording(int pos) {
        int percent = (int)(pos / (float)engine.getDuration() * 100.0f);
        decodingProgress.setProgress(percent);
        Logger.debug(TAG, "Decoding  : " + percent);
    }

    /**
     * Allows a single MediaCodec retry of a failed decode. Both that retry and a writer that fails
     * to start clear it.
     */
    private boolean canRetryDecode = true;

    /**
     * Called when buffer delivery ends, and a negative code means failure. The method is
     * synchronized, so only one call at a time touches the shared decodingSong, the pending flags
     * and the writer.
     */
    @Override
    public synchronized void onBufferRecordingDone(int code) {
        Log.d(TAG, "Recording done ");
        if (code < 0) { // 오류
            try {
                Logger.debug(TAG, "Failed to decode audio");
                audioFileCreator.stopRecording();
            } catch (Exception e) { e.toString(); }

            // There is one retry, and only when the engine has MediaCodec enabled; startDecoding
            // gets true here and false in initializeEngine. If the retry can't start, the user is
            // told the format isn't supported and the screen exits.
            if (canRetryDecode && engine.isMediaCodecEnabled()) { // MediaCodec
                decodingSong = true;
                canRetryDecode = false;
                Logger.info(TAG,"======================= Decoding again -----> ");
                boolean result = engine.startDecoding(song.getPath(), true);
                if (!result) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.error_not_supported);
                                }
                            });
                        }
                    }).start();
                    // On the decoder thread here: handleExit animates views, so it runs on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleExit();
                        }
                    });
                    return;
                }
            } else { // 에러 발생 후. 앱 종료
                // No retry is left. Because the decode flag is cleared before handleExit runs,
                // handleExit skips deleting the project folders.
                decodingSong = false;
                Logger.info(TAG,"======================= Decoding fail");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.error_open_failed);
                                handleExit();
                            }
                        });
                    }
                }).start();
            }
        } else { // 성공
            // A finished decode stops the writer and marks the project decoded. With nothing
            // pending, the engine stays on the file it already has open until a later
            // reopenEngine. With an action pending, the loading view is hidden first, then the
            // engine is reopened on the decoded file, and then the pending record, tools or
            // refresh action runs.
            if (decodingSong) {
                audioFileCreator.stopRecording();
                decodingSong = false;
                if (!recordAfterDecode && !toolsAfterDecode && !refreshPending) {
                    projectFileManager.setDecodingDone(true);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewAnimations.fadeOutHide(loadingContainer, 0, 0, true);
                                }
                            });
                        }
                    }).start();

                    projectFileManager.setDecodingDone(true);
                    // Errors from reopening or from the pending action are only logged, so the
                    // pending flag may already be cleared when the action failed.
                    try {
                        reopenEngine();
                        if (recordAfterDecode) {
                            recordAfterDecode = false;
                            startRecording();
                        } else if (toolsAfterDecode) {
                            toolsAfterDecode = false;
                            if (wasPlaying) {
                                engine.play(savedProgress);
                            }
                            showToolsPanel();
                        } else if (refreshPending) {
                            refreshPending = false;
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Falied to start recording or show karaoke tools.");
                    }
                }
                Logger.info(TAG,"======================= Decoding Done (" + formatTimecode((int)(System.currentTimeMillis() - decodeStartTime)) + ") =======================================");
            } else {
                // End of a voice recording: the writer is told to stop and convert, using the
                // engine's completion code. With no writer, only the save-failed toast appears.
                if (audioFileCreator != null) {
                    audioFileCreator.stopRecordingAndConvert(code);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.msg_recording_save_failed);
                                }
                            });
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * AudioFileListener callback from the writer. It stores the writer's duration as the take
     * length, which the next save uses.
     */
    @Override
    public void onAudioFileDone() {
        projectSettings.setLengthMS(audioFileCreator.getDuration());
        Logger.info(TAG, "=== Recorded audio file created.===========================================");
    }

    @Override
    public void onAudioFileProgress(int progress) {}

    private AudioFileCreator audioFileCreator;

    private AudioManager audioManager = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = null;

    /**
     * Captured in onViewCreated for the close-apps warning; while it is null, message 3 shows
     * nothing.
     */
    private FragmentManager fragmentManager = null;

    /**
     * Player progress, handed to the UI thread. It is ignored while the user drags the seek bar or
     * when the seek bar doesn't exist yet.
     */
    @Override
    public void onProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncWithPlayer && seekBar != null) {
                    Logger.debug(TAG, "(Player) progress top : " + progress + " / " + seekBar.getMax());
                    seekBar.setProgress(progress);
                    updatePlayTimeText();
                }
            }
        });
    }

    /**
     * Karaoke progress. Updates in mode 1 and any update while the player activity is open are
     * dropped, and progressLocked keeps the bar where it is.
     */
    @Override
    public void onKaraokeProgress(int mode, final int progress) {
        if (inPlayerActivity) {
            return;
        }
        if (mode == 1) {
            return;
        }
        if (!progressLocked) {
            if (progressInstant) {
                seekBar.setProgress(progress);
            } else {
                seekBar.setProgressSmooth(progress);
            }
            updatePlayTimeText();
        }

    }

    /**
     * The play time label always mirrors the seek bar, whether the bar was moved by the user, by
     * the engine or by a position restore.
     */
    private void updatePlayTimeText() {
        playTimeView.setText(formatClock(seekBar.getProgress()));
    }

    /**
     * The song comes from the data URI for ACTION_VIEW launches and from the serialized extra
     * otherwise. Without a song, the activity finishes and the rest of the setup is skipped. The
     * review interval is read before the asynchronous fetch starts, so onViewCreated uses that
     * value unless the fetch has already completed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent == null) {
            ActivityCompat.finishAfterTransition(getActivity());
            return;
        } else {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                song = SongItem.fromUri(getContext(), intent.getData());
            } else {
                song = (SongItem) intent.getSerializableExtra("extra_data");
            }
        }

        if (song == null) {
            ActivityCompat.finishAfterTransition(getActivity());
            return;
        }

        settings = Settings.getInstance(getContext());

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        reviewInterval = remoteConfig.getLong("review_interval");

        loadRemoteConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return inflater.inflate(R.layout.fragment_karaoke, container, false);
        } catch (Exception e) {

            Log.e(TAG, "onCreateView KaraokeFragment ", e);
            throw e;
        }
    }

    @Override
    public void onDestroyView() {
        // Pending messages are dropped before the engine is released, so a queued setup, review or
        // player launch can't run against a released engine.
        handler.removeCallbacksAndMessages(null);

        engine.releaseEngine();
        engine.releaseDecoder();
        Logger.debug(TAG, "Engine Released");

        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Leaving the screen ends an active recording and stops playback; finishRecording still
     * ignores a recording shorter than three seconds.
     */
    @Override
    public void onStop() {
        if (recording) {
            finishRecording();
        }
        engine.stopPlayback();

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playTimeView = view.findViewById(R.id.karaoke_playtime);
        totalTimeView = view.findViewById(R.id.karaoke_totaltime);
        seekBar = (KaraokeSeekBar)view.findViewById(R.id.karaoke_seekbar);
        // A drag turns sync off at touch start and seeks the engine on release, turning sync back
        // on only when an engine exists; the label updates on every change.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug(TAG, "onProgressChanged : " + progress);
                updatePlayTimeText();
                if (!syncWithPlayer)
                    updatePlayTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                syncWithPlayer = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug(TAG, "seekbar changed before");

                if (engine != null) {
                    Logger.debug(TAG, "seekbar changed after");
                    engine.seekTo(seekBar.getProgress());
                    syncWithPlayer = true;
                }
            }
        });

        backgroundView = (BlurImageView)view.findViewById(R.id.karaoke_background);
        discView = view.findViewById(R.id.karaoke_disc);
        albumArtView = view.findViewById(R.id.karaoke_albumart);
        albumArtView.setOnClickListener(this);
        titleView = view.findViewById(R.id.karaoke_title);
        artistView = view.findViewById(R.id.karaoke_artist);

        backButton = view.findViewById(R.id.karaoke_back);
        backButton.setOnClickListener(this);
        toolsButton = view.findViewById(R.id.karaoke_tools);
        toolsButton.setOnClickListener(this);
        refreshButton = view.findViewById(R.id.karaoke_refresh);
        refreshButton.setOnClickListener(this);
        recButton = view.findViewById(R.id.karaoke_rec);
        recButton.setOnClickListener(this);
        playButton = view.findViewById(R.id.karaoke_play);
        playButton.setOnClickListener(this);
        voiceButton = view.findViewById(R.id.karaoke_voice);
        voiceButton.setOnClickListener(this);
        rewindButton = view.findViewById(R.id.karaoke_rw);
        rewindButton.setOnClickListener(this);
        forwardButton = view.findViewById(R.id.karaoke_fw);
        forwardButton.setOnClickListener(this);

        recEffectView = view.findViewById(R.id.karaoke_rec_effect);
        recContainer = view.findViewById(R.id.karaoke_rec_container);
        view.findViewById(R.id.karaoke_main_container);
        loadingContainer = view.findViewById(R.id.karaoke_loading_container);

        // After 3 s, setSelected starts the title scrolling as a marquee. The album art fills the
        // background and the art view, and on Lollipop+ also the disc view; on older versions the
        // disc view is hidden, matching the skipped circular animations.
        if (song != null) {
            if (song.getTitle() != null) {
                titleView.setText(song.getTitle());

                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setSelected(true);
                    }
                }, 3000);

            }
            if (song.getArtist() != null) {
                artistView.setText(song.getArtist());
            }

            if (song.getPath() != null && !song.getPath().isEmpty()) {
                AlbumArtLoader.getInstance(getContext()).loadAlbumArt(backgroundView,
                        song.getPath(), song.getAlbumId());

                AlbumArtLoader.getInstance(getContext()).loadAlbumArt(albumArtView,
                        song.getPath(), song.getAlbumId());
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                discView.setVisibility(View.VISIBLE);
                if (song.getPath() != null && !song.getPath().isEmpty()) {
                    AlbumArtLoader.getInstance(getContext()).loadAlbumArt(discView,
                            song.getPath(), song.getAlbumId());
                }
            } else {
                discView.setVisibility(View.GONE);
            }
        }


        // The engine and the project manager are shared instances. A fresh take info is made for
        // this session before any message can reach handleMessage.
        engine = KaraokeEngine.Companion.getInstance(getContext());
        engine.initAudio();
        projectFileManager = ProjectFileManager.Companion.getInstance(this.getContext());
        projectFileManager.initialize();
        projectSettings = projectFileManager.createTakeInfo();


        decodingProgress = view.findViewById(R.id.progressDecoding);
        // The controls start enabled and the guard flags cleared, although the engine is set up
        // only later by MSG_INITIALIZE_ENGINE.
        recButton.setEnabled(true);
        playButton.setEnabled(true);
        voiceButton.setEnabled(true);
        progressLocked = false;
        transitioning = false;
        exiting = false;

        // The handler runs on the current looper, with this fragment as its callback; all the
        // delayed UI work in the class goes through it.
        handler = new Handler(Looper.myLooper(), this);
        fragmentManager = getFragmentManager();
        // If a quick guide is shown, engine setup and the close-apps warning wait until it is
        // dismissed. Otherwise, setup runs after 750 ms and the review counter advances, and the
        // review step and warning are skipped when the guide is shown.
        BaseFragment fragment = QuickGuideManager.createGuide(getActivity());
        if (fragment != null) {
            fragment.setListener(new DismissCallback() {
                @Override
                public void onDestroyed() {
                    handler.sendEmptyMessage(MSG_INITIALIZE_ENGINE);
                    maybeShowCloseAppsWarning(false);
                }
            });
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            handler.sendEmptyMessageDelayed(MSG_INITIALIZE_ENGINE, 750);
            engineReady = true;
            try {
                /* Review Calculation */
                int count = settings.getInt("review_count", 0);

                // A review_count of -1 turns the prompt off. Below reviewInterval, the count grows
                // by one per visit; once it reaches the interval, the review is shown. With an
                // interval of 10, a stored 9 becomes 10, and the next visit shows the review,
                // leaving the stored count as it is.
                if (count == -1) {
                } else if  (count < reviewInterval) {
                    settings.putInt("review_count", count + 1);
                    settings.commit();

                } else {
                    handler.sendEmptyMessage(MSG_SHOW_REVIEW);
                }

                maybeShowCloseAppsWarning(false);
            } catch (Exception ex) {
                ex.toString();
            }
        }
    }

    /**
     * The warning is shown unless close_audio_apps is -1, and always when force is true; errors
     * while reading the setting are only printed.
     */
    private void maybeShowCloseAppsWarning(final boolean force) {
        try {
            int count = settings.getInt("close_audio_apps", 0);
            if (force || count != -1) {
                handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.karaoke_back:
                getActivity().onBackPressed();
                break;

            case R.id.karaoke_voice:
                // Vocal removal toggles with the button's selected state. It is kept in the take
                // info so reopenEngine and the next take restore it, and it is sent as an on or
                // off analytics event.
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                engine.removeVocal(selected);

                projectSettings.setRemoveVocal(selected);

                if (selected) {
                    AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                            .createSimpleEvent(EventName.KARAOKE_BUTTON_ON.getEventName());
                    event.send();
                } else {
                    AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                            .createSimpleEvent(EventName.KARAOKE_BUTTON_OFF.getEventName());

                    event.send();

                }
                break;

            case R.id.karaoke_play:
                // Pausing reapplies the voice monitor. When no decode is running and the project
                // still reports needsDecoding, reopenEngine loads the project's song file and
                // clears that flag, either after the pause or just before playing. Play always
                // starts from the bar's position.
                if (engine.isPlaying()) {
                    engine.pause();
                    engine.setMonitor(voiceMonitor);
                    if (!decodingSong && projectFileManager.getNeedsDecoding()) {
                        reopenEngine();
                    }
                } else {
                    if (!decodingSong && projectFileManager.getNeedsDecoding()) {
                        reopenEngine();
                    }
                    engine.play(seekBar.getProgress());
                }
                break;

            case R.id.karaoke_rw:
                engine.seekBackward();
                break;

            case R.id.karaoke_rec:
                // While recording, the button ends the take: it cancels when buffers were lost and
                // saves otherwise. Starting a take needs a ready engine and at least 100 MiB free,
                // and it pauses playback first. During a decode, the start waits behind the
                // loading view until onBufferRecordingDone runs it.
                if (transitioning) {
                    return;
                }

                if (recording) {
                    if (saveErrorShown) {
                        cancelRecording();
                    } else {
                        finishRecording();
                    }
                }
                else {
                    if (!canRecord) {
                        return;
                    }
                    savedProgress = seekBar.getProgress();
                    long freeSpace = FileUtils.getFreeSpace();
                    if (freeSpace < (100*1024*1024)) {
                        Logger.error(TAG, "Not enough disk space: " + freeSpace);
                        final PopupFragment fragment = new PopupFragment();
                        fragment.setContentResId(R.string.msg_not_enough_disk_space);
                        fragment.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.dismiss();
                            }
                        });
                        getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                                .addToBackStack(PopupFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    } else {
                        engine.pause();
                        if (decodingSong) {// delay recording until decoding done.
                            recordAfterDecode = true;
                            decodingProgress.setVisibility(View.VISIBLE);
                            ViewAnimations.fadeInDelayed(loadingContainer, 500, 500);
                        } else {
                            if (projectFileManager.getNeedsDecoding()) {
                                reopenEngine();
                            }
                            startRecording();
                        }
                    }
                }

                break;

            case R.id.karaoke_refresh:
            {
                // Refresh asks first. During a decode it waits the same way the tools button does,
                // so the tools panel opens afterwards. Otherwise the decoded song folder is
                // deleted, the project is marked undecoded and setup runs again through
                // MSG_INITIALIZE_ENGINE. refreshPending keeps handleExit from leaving until the
                // new decode clears it.
                final PopupFragment popup = new PopupFragment();
                popup.setContentResId(R.string.msg_refresh);
                popup.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (decodingSong) {

                            Logger.debug(TAG, "decoding now");
                            if (engine.isPlaying()) {
                                wasPlaying = true;
                                savedProgress = seekBar.getProgress();
                            } else {
                                wasPlaying = false;
                            }
                            engine.pause();
                            toolsAfterDecode = true;
                            decodingProgress.setVisibility(View.VISIBLE);
                            ViewAnimations.fadeInDelayed(loadingContainer, 500, 500);
                        } else {
                            Logger.debug(TAG, "decoding new");
                            engine.stopPlayback();
                            refreshPending = true;

                            // Delete and re-decode
                            // 1. remove song directory
                            projectFileManager.deleteSongPath(projectFileManager.getSongFile().getParentFile(),false);

                            // 2. mark decoding as not done
                            projectFileManager.setDecodingDone(false);

                            // 3. start decoding again
                            handler.sendEmptyMessage(MSG_INITIALIZE_ENGINE);

                            decodingProgress.setVisibility(View.VISIBLE);
                            ViewAnimations.fadeInDelayed(loadingContainer, 500, 500);
                        }
                        popup.dismiss();
                    }
                });
                popup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                popup.setListener(new DismissCallback() {
                    @Override
                    public void onDestroyed() {
                        if (refreshPending) {
                            engine.stopPlayback();
                        }
                    }
                });
                getFragmentManager().beginTransaction().add(android.R.id.content, popup)
                        .addToBackStack(PopupFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
            break;

            case R.id.karaoke_tools:
                if (transitioning) {
                    return;
                }

                // During a decode, the panel waits for decoding to finish and remembers whether to
                // resume play and from where. Otherwise any pending reopen is done first, and
                // playback carries on across it when it was playing.
                if (decodingSong) {
                    if (engine.isPlaying()) {
                        wasPlaying = true;
                        savedProgress = seekBar.getProgress();
                    } else {
                        wasPlaying = false;
                    }
                    engine.pause();
                    toolsAfterDecode = true;
                    decodingProgress.setVisibility(View.VISIBLE);
                    ViewAnimations.fadeInDelayed(loadingContainer, 500, 500);
                } else {
                    if (projectFileManager.getNeedsDecoding()) {
                        if (engine.isPlaying()) {
                            engine.pause();
                            reopenEngine();
                            engine.play(seekBar.getProgress());
                        } else {
                            reopenEngine();
                        }
                    }
                    showToolsPanel();
                }
                break;

            case R.id.karaoke_fw:
                engine.seekForward();
                break;

            case R.id.karaoke_albumart:
                if (transitioning) {
                    return;
                }

                // The title marquee stops while the lyrics are shown and comes back 1.5 s after
                // they close. The lyrics panel replaces the album art in the child container and
                // goes on the back stack, and on Lollipop+ the title and artist are shared
                // elements.
                titleView.setSelected(false);
                titleView.setEllipsize(TextUtils.TruncateAt.END);

                final KaraokeLyricsFragment lyricsFragment = new KaraokeLyricsFragment();
                lyricsFragment.setArguments(BundleUtils.createBundle("extra_data", song));
                lyricsFragment.setListener(new DismissCallback() {
                    @Override
                    public void onDestroyed() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                titleView.setSelected(true);
                            }
                        }, 1500);

                        lyricsPosition = lyricsFragment.getScrollPosition();

                        transitioning = false;
                    }
                });

                if (getChildFragmentManager() != null) {
                    FragmentTransaction t = getChildFragmentManager().beginTransaction()
                            .replace(R.id.karaoke_albumart_container, lyricsFragment);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        t.addSharedElement(titleView, "karaoke_title")
                                .addSharedElement(artistView, "karaoke_artist");
                    }

                    t.addToBackStack(null)
                            .commitAllowingStateLoss();
                }

                // The stored scroll position is passed on every open, starting at 0.
                lyricsFragment.setScrollPosition(lyricsPosition);

                break;
        }
    }

    /**
     * Opens the project and picks what the engine plays. If the project needs decoding, decoding
     * starts and the original file is opened; otherwise the project's song file is opened. When
     * that open fails, the original file is tried and decoding restarted. It returns false with a
     * toast on a missing path, and when nothing can be opened or decoded; only the second case
     * also calls handleExit.
     */
    private boolean initializeEngine() {
        Logger.info(TAG, "initializeKaraokeEngine");
        engine.setListener(this);
        String path = song.getPath();
        if (path != null && !path.isEmpty()) {
            projectFileManager.openProject(song.getPath());
            if (projectFileManager.getNeedsDecoding()) {
                decodingSong = true;
                // decodingSong is set before startDecoding, so the writer callbacks that follow
                // treat the audio as the song and not a voice take.
                if (!engine.startDecoding(song.getPath(), false)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.error_not_supported);
                                }
                            });
                        }
                    }).start();
                    handleExit();
                    return false;
                }
            } else {
                decodingSong = false;
                path = projectFileManager.getSongFilePath();
            }

            // fall back to the original song file when the prepared file can't be opened
            if (!engine.openFile(path)) {
                if (!engine.openFile(song.getPath())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.error_not_supported);
                                }
                            });
                        }
                    }).start();
                    handleExit();
                    return false;
                }
                decodingSong = true;
                if (!engine.startDecoding(song.getPath(), false)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.error_not_supported);
                                }
                            });
                        }
                    }).start();
                    handleExit();
                    return false;
                }
            }
            return true;
        }

        Logger.error(TAG, "song path is null");
        new Thread(new Runnable() {
            @Override
            public void run() {
                KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.error_audio_path_missed);
                    }
                });
            }
        }).start();
        return false;
    }

    /**
     * Each tools change goes to the engine and is stored. Key 0 is the speed level, saved in tempo
     * and the take, and key 1 is the pitch. Key 2 turns the voice monitor on when the value is 1,
     * after reloading the recording system index and device id. transitioning stays set until the
     * panel is destroyed.
     */
    private void showToolsPanel() {
        final KaraokeToolsFragment toolsFragment = new KaraokeToolsFragment();
        toolsFragment.setArguments(BundleUtils.createBundleFromPairs(
                Pair.create("extra_tempo", tempo),
                Pair.create("extra_pitch", pitch),
                Pair.create("extra_voice_monitor", voiceMonitor)));
        toolsFragment.setListener(new KaraokeToolsFragment.OnValueChangedListener() {
            @Override
            public void onValueChanged(int key, int value) {
                switch (key) {
                    case 0:
                        engine.setSpeedLevel(value);
                        projectSettings.setSpeed(value);
                        tempo = value;
                        break;

                    case 1:
                        engine.setPitch(value);
                        projectSettings.setPitch(value);
                        pitch = value;
                        break;

                    case 2:
                        voiceMonitor = value == 1;
                        settings = Settings.getInstance(getContext());
                        engine.setRecordingSystemIndex(settings.getIntOrZero("record_system_index"));
                        engine.setRecordingDeviceId(settings.getIntOrZero("record_device_id"));
                        engine.setMonitor(voiceMonitor);
                        break;
                }
            }
        });
        toolsFragment.setListener(new DismissCallback() {
            @Override
            public void onDestroyed() {
                transitioning = false;
            }
        });

        getFragmentManager().beginTransaction().add(R.id.content, toolsFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

        transitioning = true;
    }

    /**
     * Always returns true. An active recording, once the engine is ready, is finished instead of
     * leaving, and a pending refresh only shows a canceled toast. Otherwise playback and decoding
     * stop, and a decode still in progress has its song and project folders deleted and is marked
     * undecoded. The exit animation then starts, only once.
     */
    public boolean handleExit() {
        if (engineReady && recording) {
            finishRecording();
            return true;
        } else if (refreshPending) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    KaraokeFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.msg_refresh_canceled);
                        }
                    });
                }
            }).start();
            return true;
        }

        engine.stopPlayback();
        boolean result = engine.stopDecoding();
        Logger.debug(TAG, "Stop Decoding " + result);
        if (decodingSong) {
            decodingSong = false;
            boolean deleteResult = projectFileManager.deleteSongPath(projectFileManager.getSongFile().getParentFile(), false);
            deleteResult |= projectFileManager.deleteProjectPath(projectFileManager.getSongFile().getParentFile(), false);
            projectFileManager.setDecodingDone(false);
            Logger.debug(TAG, "delete project folder " + deleteResult);
        }
        // On Lollipop+, the activity finishes when the circular hide ends; older versions finish
        // at once.
        if (!exiting) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                hideViewCircular(albumArtView);
            } else {
                ActivityCompat.finishAfterTransition(getActivity());
            }

            exiting = true;
        }
        return true;
    }

    /**
     * Reopens the project's song file and reapplies the take's speed, pitch and vocal removal, the
     * recording device settings and the monitor. It then clears needsDecoding, so play, record and
     * tools don't reopen again.
     */
    public void reopenEngine() {
        engine.openFile(projectFileManager.getSongFilePath());
        engine.setSpeedLevel(projectSettings.getSpeed());
        engine.setPitch(projectSettings.getPitch());
        engine.removeVocal(projectSettings.getRemoveVocal());
        engine.setRecordingSystemIndex(settings.getIntOrZero("record_system_index"));
        engine.setRecordingDeviceId(settings.getIntOrZero("record_device_id"));
        engine.setMonitor(voiceMonitor);
        Logger.info(TAG, "Reopen engine done");
        projectFileManager.setNeedsDecoding(false);
    }


    /**
     * Shows the record fragment and does the real start in its onStart callback. There the
     * controls are disabled and faded out in stages, the rec container slides over the play button
     * and the effect view blinks. The engine then records from savedProgress.
     */
    private void startRecording() {
        if (recording) {
            return;
        }

        final View rootView = getView();

        KaraokeRecordFragment fragment = new KaraokeRecordFragment();
        fragment.setListener(new KaraokeRecordFragment.OnStartListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onStart() {
                seekBar.setEnabled(false);
                toolsButton.setEnabled(false);
                refreshButton.setEnabled(false);
                playButton.setEnabled(false);
                voiceButton.setEnabled(false);
                rewindButton.setEnabled(false);
                forwardButton.setEnabled(false);

                recButton.setSelected(true);
                recEffectView.setVisibility(View.VISIBLE);
                ViewAnimations.fadeOutHide(backButton, 250, 0, true);
                ViewAnimations.fadeOutHide(toolsButton, 250, 0, true);
                ViewAnimations.fadeOutHide(refreshButton, 250, 0, true);
                ViewAnimations.fadeOutHide(rewindButton, 250, 100, true);
                ViewAnimations.fadeOutHide(playButton, 250, 200, true);
                ViewAnimations.fadeOutHide(voiceButton, 250, 300, true);
                ViewAnimations.fadeOutHide(forwardButton, 250, 400, true);
                // Slides the rec container by the play button's left minus its own left, so it
                // ends over the play button; finishRecording and cancelRecording slide it back to
                // 0.
                ViewAnimations.translateXDelayed(recContainer, (int)recContainer.getTranslationX(),
                        playButton.getLeft() - recContainer.getLeft(), 250, 250);

                if (blinkAnimator != null) {
                    blinkAnimator.cancel();
                    blinkAnimator = null;
                }
                // The alpha goes from 1 to 0 and back, each way taking 500 ms, until the animation
                // is cancelled.
                blinkAnimator = ObjectAnimator.ofFloat(recEffectView, "alpha", 1.0f, 0.0f);
                blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
                blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                blinkAnimator.setDuration(500);
                blinkAnimator.start();

                if (rootView != null) {
                    rootView.setKeepScreenOn(true);
                }

                // Basic Initialize
                saveErrorShown = false;
                projectFileManager.openProject(song.getPath());
                Logger.debug(TAG, "mLastProgressTime " + savedProgress);
                engine.setRecordingSystemIndex(settings.getIntOrZero("record_system_index"));
                engine.setRecordingDeviceId(settings.getIntOrZero("record_device_id"));
                engine.setMonitor(voiceMonitor);
                engine.startRecording(savedProgress);

                // The take's start position is savedProgress, and its delay is sync_delay_v3 times
                // 10 in either branch, so the default setting of 10 stores 100.
                projectSettings.setStartPosMS(savedProgress);
                if (engine.hasAAudio()) {
                    projectSettings.setDelayMS(settings.getInt("sync_delay_v3", 10) * 10);
                } else {
                    projectSettings.setDelayMS(settings.getInt("sync_delay_v3", 10) * 10);
                }

                recordStartTime = SystemClock.elapsedRealtime();
                recording = true;
                transitioning = false;

                AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                        .createSimpleEvent(EventName.START_RECORDING.getEventName());
                event.send();

            }
        });
        fragment.setListener(new DismissCallback() {
            @Override
            public void onDestroyed() {
                transitioning = false;
            }
        });

        getFragmentManager().beginTransaction().add(R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

        // transitioning is set after the fragment is queued and cleared by the fragment's start or
        // dismiss callback.
        transitioning = true;
    }

    /**
     * Only a recording at least 3 s old is stopped: one started at elapsed 50,000 ms and stopped
     * at 52,500 has a 2,500 ms gap, so the method returns early and recording goes on. Otherwise
     * the engine stops and the controls come back, with refresh left disabled. 200 ms later, a
     * save popup appears if the fragment is still resumed.
     */
    private void finishRecording() {
        if (!recording) {
            return;
        }
        if (SystemClock.elapsedRealtime() - recordStartTime < 3000) {
            return;
        }

        engine.stopRecording();

        toolsButton.setEnabled(true);
        refreshButton.setEnabled(false);
        playButton.setEnabled(true);
        voiceButton.setEnabled(true);
        rewindButton.setEnabled(true);
        forwardButton.setEnabled(true);
        seekBar.setEnabled(true);

        recButton.setSelected(false);
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
        recEffectView.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    transitioning = false;
                    return;
                }
                final PopupFragment popup = new PopupFragment();
                popup.setContentResId(R.string.msg_recording_save);
                popup.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The project info is read from the song file's folder, or created for the
                        // song, and the take is saved into it. A new take keeps speed, pitch and
                        // vocal removal for the next recording. A successful save raises SAVED,
                        // which opens the player.
                        ProjectFileManager.ProjectInfo info = projectFileManager.readProjectInfo(
                                projectFileManager.getSongFile().getParentFile());
                        if (info == null) {
                            info = projectFileManager.createProjectInfo(song);
                        }
                        boolean success = projectFileManager.saveRecordedTake(info, projectSettings);

                        ProjectFileManager.TakeInfo previous = projectSettings;
                        projectSettings = projectFileManager.createTakeInfo();
                        projectSettings.setSpeed(previous.getSpeed());
                        projectSettings.setPitch(previous.getPitch());
                        projectSettings.setRemoveVocal(previous.getRemoveVocal());
                        if (success) {
                            showToast(R.string.msg_recording_save_success);
                            onStateChanged(KaraokeEngine.State.SAVED);
                        } else {
                            showToast(R.string.msg_recording_save_failed);
                        }

                        AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                                .createSimpleEvent(EventName.SAVE_AFTER_RECORDING.getEventName());

                        event.putParam("Result", success);

                        event.send();
                        popup.dismissAsync();
                    }
                });
                popup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Discarding rewinds the engine and the bar to where the recording began.
                        engine.seekTo(savedProgress);
                        seekBar.setProgress(savedProgress);
                        updatePlayTimeText();
                        AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                                .createSimpleEvent(EventName.CANCEL_AFTER_RECORDING.getEventName());

                        event.send();
                        popup.dismiss();
                    }
                });
                popup.setListener(new DismissCallback() {
                    @Override
                    public void onDestroyed() {
                        transitioning = false;
                        progressInstant = false;

                    }
                });
                // Any error while adding the popup is dropped, so the recording still ends without
                // it.
                try {
                    getFragmentManager().beginTransaction().add(android.R.id.content, popup)
                            .addToBackStack(PopupFragment.class.getSimpleName())
                            .commitAllowingStateLoss();

                } catch (Exception e) {

                }
            }
        }, 200);


        ViewAnimations.fadeInDelayed(backButton, 250, 0);
        ViewAnimations.fadeInDelayed(toolsButton, 250, 0);
        ViewAnimations.fadeInDelayed(rewindButton, 250, 300);
        ViewAnimations.fadeInDelayed(playButton, 250, 400);
        ViewAnimations.fadeInDelayed(voiceButton, 250, 500);
        ViewAnimations.fadeInDelayed(forwardButton, 250, 600);
        // The buttons fade back in with delays from 0 to 600 ms while the rec container slides
        // back to 0.
        ViewAnimations.translateX(recContainer, (int)recContainer.getTranslationX(), 0, 250);

        transitioning = true;
        recording = false;

    }

    /**
     * Minutes and seconds from milliseconds, with seconds truncated: 125,999 ms gives 125 s, so
     * min 2 and sec 5, shown as 02:05. Minutes can go past two digits.
     */
    private static String formatClock(int position) {
        int sec = position / 1000;
        int min = sec / 60;
        sec = sec % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Fetches with a one-hour cache, or none in developer mode, which onCreate turns off. On
     * success the fetched values are activated, and a changed review_interval resets review_count
     * to 0, so counting starts over under the new threshold.
     */
    private void loadRemoteConfig() {
        long cacheExpiration = 3600; // 1 hour in seconds.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.debug(TAG, "fetch onComplete task: " + task.isSuccessful());
                        if (task.isSuccessful()) {

                            remoteConfig.activateFetched();
                            long realValue =  remoteConfig.getLong("review_interval");
                            if (reviewInterval != realValue) {
                                reviewInterval = realValue;
                                settings.putInt("review_count", 0);
                                settings.commit();
                            }
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "fetch onFailure " + e.getMessage());
                    }
                });
    }

    /**
     * Set when buffers arrive with no writer. It is reset at recording start, and the rec button
     * checks it to cancel instead of save.
     */
    private boolean saveErrorShown = false;

    /**
     * Same three-second rule and control teardown as finishRecording, but with no save popup.
     * After 200 ms, if the fragment is still resumed, it rewinds to savedProgress and sends a
     * cancel event.
     */
    private void cancelRecording() {
        if (!recording) {
            return;
        }
        if (SystemClock.elapsedRealtime() - recordStartTime < 3000) {
            return;
        }

        engine.stopRecording();

        toolsButton.setEnabled(true);
        refreshButton.setEnabled(false);
        playButton.setEnabled(true);
        voiceButton.setEnabled(true);
        rewindButton.setEnabled(true);
        forwardButton.setEnabled(true);
        seekBar.setEnabled(true);

        recButton.setSelected(false);
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
        recEffectView.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    transitioning = false;
                    return;
                }

                engine.seekTo(savedProgress);
                seekBar.setProgress(savedProgress);
                updatePlayTimeText();

                AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance()
                        .createSimpleEvent(EventName.CANCEL_AFTER_RECORDING.getEventName());

                event.send();

                transitioning = false;
                progressInstant = false;
            }
        }, 200);


        ViewAnimations.fadeInDelayed(backButton, 250, 0);
        ViewAnimations.fadeInDelayed(toolsButton, 250, 0);
        ViewAnimations.fadeInDelayed(refreshButton, 250, 0);
        ViewAnimations.fadeInDelayed(rewindButton, 250, 300);
        ViewAnimations.fadeInDelayed(playButton, 250, 400);
        ViewAnimations.fadeInDelayed(voiceButton, 250, 500);
        ViewAnimations.fadeInDelayed(forwardButton, 250, 600);
        ViewAnimations.translateX(recContainer, (int)recContainer.getTranslationX(), 0, 250);

        transitioning = true;
        recording = false;

    }

    /**
     * REQ_LYRICS starts a recording on OK. Returning from the player clears inPlayerActivity,
     * drops any queued engine setup and rewinds to where the last take began.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_LYRICS:
                if (resultCode == Activity.RESULT_OK) {
                    startRecording();
                }
                break;

            case REQ_PLAYER_ACTIVITY:
                inPlayerActivity = false;
                handler.removeMessages(MSG_INITIALIZE_ENGINE);
                engine.seekTo(savedProgress);
                seekBar.setProgress(savedProgress);
                updatePlayTimeText();
                break;
        }
    }

    /**
     * Transition hook that reveals the album art over the disc.
     */
    public void revealAlbumArt(Transition transition) {
        revealView(albumArtView);
    }

    /**
     * Circular reveal centered on the view, growing from a circle the size of the disc to the
     * view's full diagonal. For a 400 by 400 view with a 300-wide disc, the center is 200,200, the
     * start radius 150 and the end radius about 565.7. The disc is hidden and the art shown when
     * the animation starts.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    private void revealView(final View view) {
        // get the cx & cy at the center of the square
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());

        // create & start the reveal animation
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy,
                (discView.getWidth() / 2.0f), finalRadius);
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                discView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Transition hook that hides the album art at once.
     */
    public void hideAlbumArt(Transition transition) {
        albumArtView.setVisibility(View.GONE);
    }

    /**
     * The reverse of revealView: the art shrinks from its diagonal to the disc radius. At the end
     * the disc comes back, the art is hidden and the activity finishes, so the Lollipop+ exit in
     * handleExit waits for this animation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void hideViewCircular(final View view) {
        // get the center for the clipping circle
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // get the initial radius for the clipping circle
        float initialRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        // create the animation, shrinking down to the disc radius
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy,
                initialRadius, (discView.getWidth() / 2.0f));
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                discView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                discView.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                ActivityCompat.finishAfterTransition(getActivity());
            }
        });
        anim.start();
    }
}
