/*
 * Plays back a saved karaoke take, with the song and the recorded voice mixed by a shared
 * KaraokeEngine, and lets the user change the mix, sync delay and voice effect, edit the memo,
 * share or export the take, or delete it. onCreate reads the RecItem from the activity intent and
 * loads settings, remote config and the static SFX table. onViewCreated then binds the engine and
 * the ProjectFileManager and takes one of two paths: it either waits for the take to be prepared
 * (onAudioFileDone) or selects the take at once. Both paths reach showQuickGuideOrCount, which
 * sends message 0 to the handler so that handleMessage opens the audio files, and the engine's
 * INITED state then applies stored settings and starts playback. Edits are written into both
 * recItem and take, and handleBackPressed persists the take through fileManager.updateTake.
 */
package com.lanlaza.app.singplay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.Logger;
import app.consent.AlbumArtLoader;
import app.audio.decode.BundleUtils;
import app.audio.decode.AudioFileListener;
import app.audio.decode.ViewAnimations;
import app.voicechanger.effects.SFXItem;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.LocalInterstitialAdActivity;
import com.lanlaza.app.singplay.activity.MemoEditorActivity;
import com.lanlaza.app.singplay.activity.MyRecordingShareActivity;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.manager.ProjectFileManager;
import com.lanlaza.app.singplay.common.manager.QuickGuideManager;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.mypage.info.MyRecordingCompat;
import com.lanlaza.app.singplay.service.Karaoke;
import com.lanlaza.app.singplay.service.KaraokeEngine;
import com.lanlaza.app.singplay.view.KaraokeSeekBar;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public class MyRecordingPlayerFragment extends BaseFragment implements Handler.Callback,
        View.OnClickListener,
        Karaoke.StateListener,
        Karaoke.ProgressListener,
        LoaderManager.LoaderCallbacks<File>,
        KaraokeEngine.EngineListener,
        AudioFileListener {


    public static final String TAG = MyRecordingPlayerFragment.class.getSimpleName();
    public TextView playTimeText;
    public TextView totalTimeText;
    /**
     * Range runs from 0 to the engine duration set in handleMessage; progress is the playback
     * position in milliseconds, which formatTime turns into a label.
     */
    public KaraokeSeekBar seekBar;
    public ImageView albumArt;
    public TextView titleText;
    public TextView memoText;
    public ViewGroup memoContainer;

    public ImageButton backButton;
    public ImageButton shareButton;
    public ImageButton exportButton;
    public ImageButton deleteButton;
    public ImageButton toolsButton;
    public ImageButton playButton;
    public ImageButton rewindButton;
    public ImageButton forwardButton;

    public View loadingView;

    /**
     * Shared engine instance bound in onViewCreated; it is released in onDestroyView and again
     * before a delete.
     */
    public KaraokeEngine engine;
    /**
     * Deserialized from the activity intent's "extra_data" in onCreate; later methods use it
     * without a null check, so the intent must carry it.
     */
    public RecItem recItem;

    /**
     * Keeps a second tools sheet from opening; the sheet's DismissCallback clears it.
     */
    public boolean toolsShowing;
    /**
     * Set when the share activity starts and cleared by request code 2 or onLoadFinished; while
     * set, back is consumed and INITED does not autoplay.
     */
    public boolean shareInProgress;
    /**
     * Set by handleBackPressed so that engine state callbacks arriving during exit are ignored.
     */
    public boolean leaving;

    /**
     * Persisted under "myrecording_player"; it grows by one each time showQuickGuideOrCount runs
     * without a guide.
     */
    public int playCount;

    public View resamplingLoadingView;
    /**
     * Static, so every instance shares it, and onCreate refills it. Arrays.sort reorders it, so an
     * array position is not the same as an asset index; findSfxPosition converts between the two.
     */
    public static final SFXItem[] sfxEffects = new SFXItem[SFXItem.Companion.getSFXCount()];
    public ImageButton voiceChangerButton;
    /**
     * Holds an asset index, not a position in sfxEffects.
     */
    public int sfxIndex = 0;

    public Settings settings;
    /**
     * Default of 3, replaced in onCreate by the stored setting and then by the remote config
     * value.
     */
    public long adsInterval = 3;
    public FirebaseRemoteConfig remoteConfig;
    public ProjectFileManager fileManager;
    /**
     * Created on the looper of the thread that runs onViewCreated, so handleMessage runs on that
     * thread.
     */
    public Handler handler;
    /**
     * Stays null until fileManager.selectTake runs; handleMessage treats null as a failed open.
     */
    public ProjectFileManager.TakeInfo take;

    public void onEnterTransition(Transition transition) {

    }

    public void onExitTransition(Transition transition) {

    }

    /**
     * Message 0 opens the take and applies its recorded parameters. Message 2 launches the
     * interstitial ad with request code 7, and its result sends message 0 again. Returning true
     * for every message marks each one as handled here.
     */
    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {
            case 0:
                if (take == null) {
                    Logger.error(TAG, "Failed to open my take");
                    if (getActivity() != null) {
                        showToast(R.string.error_open_failed);
                        getActivity().onBackPressed();
                    }
                } else {
                    engine.openSongAndVoice(fileManager.getSongFilePath(), fileManager.getVoiceFilePath());

                    engine.setRecordedInfo(take.getStartPosMS(), take.getDelayMS());
                    engine.setPitch(take.getPitch());
                    engine.removeVocal(take.getRemoveVocal());
                    engine.setSpeedLevel(take.getSpeed());

                    // The maximum comes from the engine after the files are opened. It replaces
                    // the recItem duration that onViewCreated showed earlier.
                    seekBar.setMax(engine.getDuration());
                    totalTimeText.setText(formatTime(seekBar.getMax()));
                }
                break;
            case 2:
                Intent intent = new Intent(getActivity(), LocalInterstitialAdActivity.class);
                startActivityForResult(intent, 7);
                break;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7:
                handler.sendEmptyMessage(0);
                break;
            case 6:
                // Memo edited
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String newMemo = data.getStringExtra("extra_content");
                    recItem.setMemo(newMemo);
                    memoText.setText(newMemo);
                    // The memo also goes into take so that handleBackPressed saves it with the
                    // other edits.
                    take.setMemo(newMemo);
                }
                break;
            case 2:
                shareInProgress = false;
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Disable action menu
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failure is logged with the fragment name and then rethrown, so view creation still
        // fails visibly.
        try {
            View view = inflater.inflate(R.layout.fragment_myrecording_player, container, false);
            playTimeText = view.findViewById(R.id.myrecording_player_playtime);
            totalTimeText = view.findViewById(R.id.myrecording_player_totaltime);
            seekBar = (KaraokeSeekBar) view.findViewById(R.id.myrecording_player_seekbar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Logger.debug(TAG, "onProgressChanged : " + progress);
                    updateTimeLabel();
                    if (!progressUpdatesEnabled) {
                        updateTimeLabel();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops onProgress from moving the thumb while the user drags it.
                    progressUpdatesEnabled = false;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeking happens only on release and only with an engine; the engine gets the
                    // bar position in milliseconds.
                    if (engine != null) {
                        Logger.debug(TAG, "seekbar getProgress " + seekBar.getProgress());
                        engine.seekTo(seekBar.getProgress());
                        progressUpdatesEnabled = true;
                    }
                }
            });
            albumArt = view.findViewById(R.id.myrecording_player_albumart);
            albumArt.setOnClickListener(this);
            titleText = view.findViewById(R.id.myrecording_player_title);
            memoText = view.findViewById(R.id.myrecording_player_memo);
            memoContainer = view.findViewById(R.id.myrecording_player_memo_container);
            memoContainer.setOnClickListener(this);
            backButton = view.findViewById(R.id.myrecording_player_back);
            backButton.setOnClickListener(this);
            shareButton = view.findViewById(R.id.myrecording_player_share);
            shareButton.setOnClickListener(this);
            exportButton = view.findViewById(R.id.myrecording_player_export);
            exportButton.setOnClickListener(this);
            deleteButton = view.findViewById(R.id.myrecording_player_delete);
            deleteButton.setOnClickListener(this);
            toolsButton = view.findViewById(R.id.myrecording_player_tools);
            toolsButton.setOnClickListener(this);
            playButton = view.findViewById(R.id.myrecording_player_play);
            playButton.setOnClickListener(this);
            rewindButton = view.findViewById(R.id.myrecording_player_rw);
            rewindButton.setOnClickListener(this);
            forwardButton = view.findViewById(R.id.myrecording_player_fw);
            forwardButton.setOnClickListener(this);

            loadingView = view.findViewById(R.id.myrecording_player_loading);
            voiceChangerButton = view.findViewById(R.id.voice_changer_button);
            voiceChangerButton.setOnClickListener(this);
            resamplingLoadingView = view.findViewById(R.id.myrecording_player_resampling_loading);
            resamplingProgress = view.findViewById(R.id.progressResampling);

            return view;
        } catch (Exception exc) {
            Log.e(TAG, "onCreateView MyRecordingPlayer", exc);
            throw exc;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Depends on recItem having been read from the intent in onCreate.
        titleText.setText(recItem.getTitle());

        // The title is marked selected after 3000 ms instead of at once.
        titleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleText.setSelected(true);
            }
        }, 3000);

        memoText.setText(recItem.getMemo());

        AlbumArtLoader.getInstance(getContext()).loadAlbumArt(albumArt, recItem.getOrigPath());

        // Provisional total from recItem; handleMessage replaces it with the engine duration once
        // the files are open.
        totalTimeText.setText(formatTime(recItem.getDuration()));

        engine = KaraokeEngine.Companion.getInstance(getContext());
        engine.initAudio();
        // Registering this fragment routes the engine's state and progress callbacks to
        // onStateChanged and onProgress.
        engine.setListener(this);

        fileManager = ProjectFileManager.Companion.getInstance(getContext());
        fileManager.initialize();
        // Recordings are loaded only when the manager has no list yet, so that selectTake and
        // checkTake have items to look up.
        if (fileManager.getRecItems() == null) {
            fileManager.loadRecordings();
        }

        toolsShowing = false;
        shareInProgress = false;
        leaving = false;

        // The handler must exist before checkTake, because both the resampling onAudioFileDone() path and
        // showQuickGuideOrCount send message 0 to it.
        handler = new Handler(Looper.myLooper(), this);
        // A true result means the take is being prepared first. This fragment, as AudioFileListener, gets
        // progress through onAudioFileProgress and a completion call through onAudioFileDone(), which then
        // continues with showQuickGuideOrCount.
        if (fileManager.checkTake(recItem.getIndex(), this)) {
            // Fades the resampling overlay in only when it is hidden, then returns, so the rest of
            // setup waits for onAudioFileDone. An overlay that is already visible is only logged.
            if (resamplingLoadingView.getVisibility() != View.VISIBLE) {
                ViewAnimations.fadeIn(resamplingLoadingView, 500);
                return;
            } else {
                Logger.error(TAG, "Failed to show resampling loading view");
            }
        } else {
            take = fileManager.selectTake(recItem.getIndex());
            // Without an activity there is no early return, so showQuickGuideOrCount still runs
            // and message 0 later reaches the null-take branch of handleMessage.
            if (take == null) {
                Logger.error(TAG, "Failed to open my take");
                if (getActivity() != null) {
                    showToast(R.string.error_open_failed);
                    getActivity().onBackPressed();
                    return;
                }
            }
            showQuickGuideOrCount();
        }
        Logger.debug(TAG, "onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Playback is stopped whenever the fragment stops; onStart does not resume it, so the user
        // presses play again.
        engine.stopPlayback();
        super.onStop();
    }

    public final void updateTimeLabel() {
        playTimeText.setText(formatTime(seekBar.getProgress()));
    }

    /**
     * Converts milliseconds to minutes and seconds. For example, 125000 gives 2 and 5, shown as
     * "02:05", and 3700000 gives "61:40" because minutes do not roll into hours.
     */
    public static String formatTime(int time) {
        return String.format("%02d:%02d", time / 60000, (time % 60000) / 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myrecording_player_back:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.myrecording_player_delete:
                // Stop playback.
                engine.stopPlayback();
                // Open delete confirm dialog
                final PopupFragment popup = new PopupFragment();
                popup.setContentResId(R.string.msg_myrecording_delete);
                popup.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete file.
                        engine.releaseEngine();
                        fileManager.deleteTake(recItem.getIndex());
                        getActivity().setResult(4);
                        ActivityCompat.finishAfterTransition(getActivity());
                        popup.dismiss();
                    }
                });
                popup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });
                // Added above the whole content with a back stack entry, so back dismisses the
                // popup like Cancel does.
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, popup)
                        .addToBackStack(PopupFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;
            case R.id.myrecording_player_export:
            case R.id.myrecording_player_share:
                // Blocks a second launch until the share activity returns with request code 2.
                if (shareInProgress) {
                    return;
                }

                engine.stopPlayback();
                Intent intent = new Intent(getActivity(), MyRecordingShareActivity.class);
                intent.putExtra("extra_data", recItem);
                // Export opens the share screen in audio mode and share opens it in video mode;
                // both pass the same recItem.
                if (view.getId() == R.id.myrecording_player_export) {
                    intent.putExtra("extra_share_mode", MyRecordingShareActivity.ShareMode.SHARE_WITH_AUDIO);
                } else {
                    intent.putExtra("extra_share_mode", MyRecordingShareActivity.ShareMode.SHARE_WITH_VIDEO);
                }

                // The album art is the shared element under the name "albumart", and
                // overridePendingTransition(0, 0) turns off the default window animation.
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), albumArt, "albumart").toBundle();
                startActivityForResult(intent, 2, options);
                getActivity().overridePendingTransition(0, 0);
                shareInProgress = true;
                break;
            case R.id.myrecording_player_tools:
                // Only one tools sheet at a time; toolsShowing is cleared by the DismissCallback
                // below.
                if (toolsShowing) {
                    return;
                }
                final MyRecordingPlayerToolsFragment sheetFragment = new MyRecordingPlayerToolsFragment();
                sheetFragment.setArguments(BundleUtils.createBundleFromPairs(
                        new Pair<>("extra_data", recItem)
                ));
                // Live slider changes: index 0 is song volume, 1 is voice volume and 2 is reverb.
                // Each value goes to the engine for playback, to recItem for the screen, and to
                // take for saving.
                sheetFragment.setListener(new MyRecordingPlayerToolsFragment.VolumeChangeListener() {
                    @Override
                    public void onVolumeChanged(int index, int volume) {
                        switch (index) {
                            case 0:
                                engine.setVolume(KaraokeEngine.ProjectAudio.SONG, volume);
                                recItem.setMusicVol(volume);
                                take.setSongVolume(volume);
                                break;
                            case 1:
                                engine.setVolume(KaraokeEngine.ProjectAudio.VOICE, volume);
                                recItem.setVoiceVol(volume);
                                take.setVoiceVolume(volume);
                                break;
                            case 2:
                                engine.setReverb(volume);
                                recItem.setReverbLevel(volume);
                                take.setReverb(volume);
                                break;
                        }
                    }

                    @Override
                    public void onVolumeCommitted(int index, int volume) {
                        switch (index) {
                            case 3:
                                applySyncDelay(volume);
                                Settings settings = Settings.getInstance(getContext());
                                settings.putInt("sync_delay_v3", volume);
                                settings.commit();
                                break;
                        }
                    }
                });
                // This second listener, of a different type, resets toolsShowing when the sheet is
                // destroyed, which lets the tools button open it again.
                sheetFragment.setListener(new DismissCallback() {
                    @Override
                    public void onDestroyed() {
                        toolsShowing = false;
                    }
                });
                getFragmentManager().beginTransaction()
                        .add(R.id.content, sheetFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                toolsShowing = true;
                break;
            case R.id.myrecording_player_play:
                // Play resumes from the seek bar position, so a drag made while paused is kept.
                if (engine.isPlaying()) {
                    engine.pause();
                } else {
                    engine.play(seekBar.getProgress());
                }
                break;
            case R.id.myrecording_player_rw:
                engine.seekBackward();
                break;
            case R.id.myrecording_player_fw:
                engine.seekForward();
                break;
            case R.id.myrecording_player_memo_container:
                // Opens the memo editor with the current memo; the edited text comes back under
                // request code 6 in onActivityResult.
                Intent editMemoIntent = new Intent(getActivity(), MemoEditorActivity.class);
                editMemoIntent.putExtra("extra_data", recItem);
                editMemoIntent.putExtra("extra_content", recItem.getMemo());
                Bundle memoOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), memoContainer, "content").toBundle();
                startActivityForResult(editMemoIntent, 6, memoOptions);
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.voice_changer_button:
                showSfxDialog();
                break;
        }
    }

    @Override
    public Loader<File> onCreateLoader(int id, Bundle args) {
        Logger.debug(TAG, "share startLoader");
        return new AsyncTaskLoader<File>(activity) {
            @Override
            public File loadInBackground() {
                File output = null;
                try {
                    engine.stopPlayback();

                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(recItem.getTitle())) {
                        builder.append(recItem.getTitle());
                    }
                    if (!TextUtils.isEmpty(recItem.getArtist())) {
                        if (builder.length() > 0) {
                            builder.append(" - ");
                        }
                        builder.append(recItem.getArtist());
                    }
                    output = new File(Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + "SingPlay" + File.separator
                            + builder.toString().replaceAll(" ", "_")
                            + ".mp4");

                    if (!output.getParentFile().exists()) {
                        output.getParentFile().mkdirs();
                    } else if (output.exists()) {
                        output.delete();
                    }



                    Thread.sleep(2000);

                } catch (Exception e) {
                    // Exceptions are only printed, and any path built before the failure is still
                    // returned; onLoadFinished checks that the file exists.
                    e.printStackTrace();
                }
                return output;
            }


        };
    }

    @Override
    public void onLoadFinished(Loader<File> loader, File file) {
        getLoaderManager().destroyLoader(1);
        try {
            if (file != null && file.exists()) {

                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(recItem.getTitle())) {
                    builder.append(recItem.getTitle());
                }
                if (!TextUtils.isEmpty(recItem.getArtist())) {
                    if (builder.length() > 0) {
                        builder.append(" - ");
                    }
                    builder.append(recItem.getArtist());
                }
                StringBuilder tagBuilder = new StringBuilder();
                tagBuilder.append("SingPlay");

                if (!TextUtils.isEmpty(recItem.getTitle())) {
                    tagBuilder.append("," + recItem.getTitle());
                }
                if (!TextUtils.isEmpty(recItem.getArtist())) {
                    tagBuilder.append("," + recItem.getArtist());
                }

                Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                        .setSubject(builder.toString())
                        .setText(tagBuilder.toString())
                        .setStream(Uri.fromFile(file))
                        .setType("video/mp4")
                        .getIntent();
                startActivity(intent);
            } else {
                showToast(R.string.error_video_share_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on a missing file and on exceptions alike, so the loading view
            // always fades and the share guard is always cleared.
            ViewAnimations.fadeOut(loadingView, 500);
            shareInProgress = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<File> loader) {

    }

    @Override
    public void onDestroyView() {
        // Drops a pending message 0 so it cannot open files on a released engine or touch views
        // that are gone.
        handler.removeCallbacksAndMessages(null);
        engine.releaseEngine();
        Logger.debug(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Cleared while the user drags the seek bar and restored on release; onProgress skips UI
     * updates while it is false.
     */
    public boolean progressUpdatesEnabled = true;

    @Override
    public void onProgress(final int progress) {

        if (progress < 0) {
            Logger.error(TAG, "progress top : " + progress + " / " + seekBar.getMax());
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressUpdatesEnabled) {
                    Logger.debug(TAG, "progress top : " + progress + " / " + seekBar.getMax());
                    seekBar.setProgress(progress);
                    updateTimeLabel();
                }
            }
        });

    }

    @Override
    public void onKaraokeProgress(int channel, int progress) {
    }

    @Override
    public void onStateChanged(KaraokeEngine.State state) {
        // After handleBackPressed, late state changes do nothing, so an INITED arriving during
        // exit cannot restart playback.
        if (leaving) return;
        switch (state) {
            case INITED:
                // Once the engine is ready, unless a share is running, the saved mix and effect
                // are applied and playback starts at 0. The seek bar's own tracking and progress
                // handlers are called directly with position 0 so the bar and label match the
                // restart.
                if (!shareInProgress) {
                    // Karaoke ready
                    applyRecordingSettings();
                    engine.play(0);
                    seekBar.setProgress(0);
                    seekBar.onStopTrackingTouch(seekBar);
                    seekBar.onProgressChanged(seekBar, 0, true);
                    playButton.setEnabled(true);
                }
                break;
            case PLAY:
                // Play marks the button selected and keeps the screen on; pause and stop undo
                // both.
                playButton.setSelected(true);
                if (getView() != null) {
                    getView().setKeepScreenOn(true);
                }
                break;
            case PAUSE:
                playButton.setSelected(false);
                if (getView() != null) {
                    getView().setKeepScreenOn(false);
                }
                break;
            case STOP:
                playButton.setSelected(false);
                if (getView() != null) {
                    getView().setKeepScreenOn(false);
                }
                break;
        }
    }

    /**
     * Returns true to swallow back while a share is running. Otherwise it saves the take, stops
     * playback and marks the fragment as leaving, then returns false. A failed save only shows a
     * toast, and back still proceeds.
     */
    public boolean handleBackPressed() {
        if (shareInProgress) {
            return true;
        }
        if (take != null) {
            boolean updated = fileManager.updateTake(take, recItem.getIndex());
            if (!updated) {
                showToast(R.string.msg_recording_save_failed);
            }
        }
        engine.stopPlayback();
        leaving = true;
        return false;
    }

    public final void fetchRemoteConfig() {

        // The cache lifetime is 0 seconds in developer mode and 3600 otherwise; onCreate turns
        // developer mode off, so it is 3600.
        long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600;

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.debug(TAG, "fetch onComplete task: " + task.isSuccessful());
                // On success the fetched values are activated and the ad interval is stored under
                // "myrecording_player_interval", which onCreate reads the next time. A failed
                // fetch is only logged, and earlier values stay in place.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    adsInterval = remoteConfig.getLong("ads_interval_recorded_music_play");
                    settings.putLong("myrecording_player_interval", adsInterval);
                    settings.commit();
                    Logger.debug(TAG, "### ads_interval_recorded_music_play: " + adsInterval);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "fetch onFailure " + e.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recItem is set only when the activity has an intent.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            recItem = (RecItem) intent.getSerializableExtra("extra_data");
            boolean fromKaraoke = intent.getBooleanExtra("extra_from_karaoke", false);
            boolean changeAnimation = intent.getBooleanExtra("extra_change_animation", false);
        }

        settings = Settings.getInstance(getContext());
        playCount = settings.getIntOrZero("myrecording_player");
        // The stored interval is read and then replaced by the remote config value. That value
        // comes from the defaults resource or from an earlier activated fetch.
        adsInterval = settings.getLong("myrecording_player_interval", 3L);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        FirebaseRemoteConfigSettings configSettings = configBuilder.setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        adsInterval = remoteConfig.getLong("ads_interval_recorded_music_play");
        try {
            // Each effect is built from its asset index and then sorted. A failure is only printed
            // and can leave some entries unset.
            for (int i = 0; i < sfxEffects.length; i++) {
                sfxEffects[i] = new SFXItem();
                sfxEffects[i].init(i);
                Logger.debug(TAG, sfxEffects[i].toString());
            }
            Arrays.sort(sfxEffects);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fetchRemoteConfig();
    }

    /**
     * Linear search from an asset index to its position in the sorted array; an unknown index
     * falls back to position 0.
     */
    public int findSfxPosition(int sfxIndex) {
        for (int i = 0; i < sfxEffects.length; i++) {
            if (sfxIndex == sfxEffects[i].getAssetIndex()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Takes with effect 7 or 8 add 3 delay units to the engine delay, and all other effects add
     * nothing. A unit is 10 ms, so 3 adds 30 ms. take must already be selected.
     */
    public final int getSfxDelayOffset() {
        switch (take.getSfx()) {
            case 7:
            case 8:
                return 3;
            default:return 0;
        }
    }

    /**
     * A settings file named after the title in the recording's folder overrides the volumes,
     * reverb and sync delay in recItem. It is deleted afterwards, so it is applied only once. The
     * values in recItem then drive the engine, and the take's effect is loaded before the delay so
     * that the effect's offset is included.
     */
    public final void applyRecordingSettings() {
        File settingsFile = new File(recItem.getPath(), recItem.getTitle());
        if (settingsFile.exists()) {
            MyRecordingCompat.MyRecordingSettings settings = MyRecordingCompat.getMyRecordingSettings(settingsFile);
            if (settings != null) {
                recItem.setMusicVol(settings.musicVol);
                recItem.setVoiceVol(settings.voiceVol);
                recItem.setReverbLevel(settings.reverbLevel);
                recItem.setSyncDelay(settings.syncDelay);
            }
            settingsFile.delete();
        }
        engine.setVolume(KaraokeEngine.ProjectAudio.SONG, recItem.getMusicVol());
        engine.setVolume(KaraokeEngine.ProjectAudio.VOICE, recItem.getVoiceVol());
        engine.setReverb(recItem.getReverbLevel());

        if (take != null) {
            sfxIndex = take.getSfx();
        } else {
            Logger.error(TAG, "Take information is null");
        }

        loadSfxAsset(sfxIndex);
        applySyncDelay(recItem.getSyncDelay());
    }

    /**
     * The engine gets the sync delay plus the effect offset, but take stores only the sync delay,
     * times 10, in milliseconds. For example, a delay of 5 with effect 7 sends 8 to the engine,
     * stores 50 in take and logs 80 ms.
     */
    public final void applySyncDelay(int syncDelay) {
        engine.setDelay(syncDelay + getSfxDelayOffset());
        recItem.setSyncDelay(syncDelay);
        take.setDelayMS(syncDelay*10);
        Logger.debug(TAG, "Display delay : "+ syncDelay);
        Logger.debug(TAG, "Music Delay : " + ((syncDelay + getSfxDelayOffset()) * 10)  + "ms");
    }

    /**
     * Margins are applied only when the view's layout params support them; otherwise the call does
     * nothing.
     */
    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Lists every effect in sorted order, with each radio id equal to its array position, and
     * checks the current effect. Each selection loads its asset right away as a preview. OK
     * reapplies the sync delay so a changed effect offset reaches the engine, and Cancel reloads
     * the effect that was checked when the dialog opened.
     */
    public final void showSfxDialog() {

        int selected = findSfxPosition(sfxIndex);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sfx_list_dialog);
        TextView titleText = dialog.findViewById(R.id.text_sfx_title);
        titleText.setText(getString(R.string.text_select_sfx));
        RadioGroup sfxRadioGroup = dialog.findViewById(R.id.radio_group_sfx);
        Logger.debug(TAG, "sfx radio group size : " + sfxRadioGroup.getChildCount());
        for (int i = 0; i < sfxEffects.length; i++) {
            RadioButton sfxRadio = new RadioButton(this.getContext());
            sfxRadio.setText(sfxEffects[i].getName());
            sfxRadio.setId(i);
            sfxRadioGroup.addView(sfxRadio);
            sfxRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            int top, bottom;
            // Pixel margins are 0/10 on the first item, 10/0 on the last and 10/10 in between, so
            // neighbouring items are 20 px apart. With a single effect, the first-item case
            // applies.
            if (i == 0) {
                top = 0;
                bottom = 10;
            } else  if (i == sfxEffects.length - 1){
                top = 10;
                bottom = 0;
            } else {
                top = 10;
                bottom = 10;
            }
            // This runs after addView, because the RadioGroup provides the margin-capable layout
            // params.
            setViewMargins(sfxRadio, 0, top, 0, bottom);

            // The initial check happens before the change listener is attached, so opening the
            // dialog does not reload the effect.
            if (i == selected) {
                sfxRadio.setChecked(true);
            }
        }

        sfxRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logger.debug(TAG, "Selected sfx index : " + checkedId);
                // checkedId is an array position because of setId(i), so it is mapped back to an
                // asset index.
                sfxIndex = sfxEffects[checkedId].getAssetIndex();
                loadSfxAsset(sfxIndex);
            }
        });

        Button btnOk = dialog.findViewById(R.id.btn_sfx_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySyncDelay(recItem.getSyncDelay());
                dialog.dismiss();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btn_sfx_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfxIndex = sfxEffects[selected].getAssetIndex();
                loadSfxAsset(sfxIndex);
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The "\A" delimiter makes Scanner return the whole asset as one string, or an empty string
     * for an empty asset. That JSON goes to the engine and the index is saved in take. If it
     * fails, the error is printed and a toast is shown.
     */
    public final void loadSfxAsset(int sfxIndex) {
        InputStream json = null;
        try {
            json = getResources().getAssets().open(SFXItem.Companion.getSFXAssetPaths()[sfxIndex]);

            java.util.Scanner scanner = new java.util.Scanner(json).useDelimiter("\\A");
            String config = scanner.hasNext() ? scanner.next() : "";

            // Send to the back end
            engine.setJson(0, config);
            take.setSfx(sfxIndex);

            json.close();
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.text_loading);
        }
        // Closes the stream again here so it is also closed when an exception skipped the close
        // inside the try.
        if (json != null) {
            try {
                json.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ProgressBar resamplingProgress = null;

    @Override
    public void onRecordingInitialize(int sampleRate, int channels, int channelConfig, int bufferSize, int encoding) {

    }

    @Override
    public void onBufferRecording(byte[] buffer, int length) {

    }

    @Override
    public void onProgressRecording(int pos) {

    }

    @Override
    public void onAudioFileProgress(int progress) {
        // Set the progress.
        resamplingProgress.setProgress(progress);
    }

    @Override
    public void onErrorRecording(int code) {

    }

    @Override
    public synchronized void onBufferRecordingDone(int code) {

    }

    @Override
    public void onAudioFileDone() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewAnimations.fadeOutDelayed(resamplingLoadingView, 500, 0);
                        // The prepared take is selected here, as the other branch does at once.
                        take = fileManager.selectTake(recItem.getIndex());
                        showQuickGuideOrCount();
                    }
                });
            }
        }).start();
        Logger.info(TAG, "=== Recorded audio file created.===========================================");
    }

    @Override
    public void onStateChanged(Karaoke.State state) {

    }

    /**
     * When a quick guide is returned, it is shown, and message 0 waits until it is dismissed;
     * playCount is not changed in that case. Otherwise the persisted play count goes up by one,
     * message 0 is sent and the seek bar is reset to 0.
     */
    public final void showQuickGuideOrCount() {
        BaseFragment fragment = QuickGuideManager.createGuide(getActivity());
        if (fragment != null) {
            fragment.setListener(new DismissCallback() {
                @Override
                public void onDestroyed() {
                    handler.sendEmptyMessage(0);
                }
            });
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
            return;
        }

        playCount++;
        Settings settings = Settings.getInstance(getContext());
        settings.putInt("myrecording_player", playCount);
        settings.commit();

        handler.sendEmptyMessage(0);
        seekBar.setProgress(0);
    }
}
