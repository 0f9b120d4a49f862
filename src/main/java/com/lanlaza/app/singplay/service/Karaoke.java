/*
 * Wraps a native karaoke player in a lazily created, process-wide instance and turns its activity
 * into callbacks. The constructor works out an output sample rate and a buffer size of at least 20
 * ms from the audio manager, and calibration uses both. Playback control acts only while the state
 * is active, meaning neither NONE nor PREPARE. setState and postProgress post messages to a
 * handler on the creating thread's looper, and its handleMessage passes them to the registered
 * state and progress listeners. Audio focus changes are tracked in focusState, and any of them
 * stops playback that is running.
 */
package com.lanlaza.app.singplay.service;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.AppConstants;
import app.util.Logger;
import app.audio.decode.QuoteUtils;

import com.lanlaza.app.nexmkaraokeengine.NexMediaPlayer;
import com.lanlaza.app.singplay.model.RecItem;

import java.util.List;
import java.util.Timer;

public class Karaoke implements Handler.Callback, AudioManager.OnAudioFocusChangeListener, AppConstants {
    public static final String TAG = Karaoke.class.getSimpleName();
    public static Karaoke instance = null;

    public enum State {NONE, PREPARE, INITED, PLAY, PAUSE, STOP, SAVED, RW, FW, END, COMPLETE, FAILED, RECORD}

    public interface StateListener {
        void onStateChanged(State state);
    }
    public interface ProgressListener {
        void onKaraokeProgress(int mode, int progress);
    }

    public final Context context;
    public final NexMediaPlayer player;
    public final AudioManager audioManager;
    public final Handler handler;

    public List<StateListener> stateListeners;
    public List<ProgressListener> progressListeners;

    public State state = State.NONE;
    public Timer progressTimer = null;
    /**
     * Session id passed to the native position, stop and seek calls; starts at 0.
     */
    public int handle = 0;
    public int progressMax = 1000;
    /**
     * Last value posted by seekTo, so an unchanged progress is not posted twice.
     */
    public int lastProgress;

    /**
     * Divisor for progress, in the same units as the native play position.
     */
    public int length;
    public int sampleRate;
    public int framesPerBuffer;

    // 0: no focus, 1: no focus but may duck, 2: focused
    public int focusState;

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static Karaoke getInstance(Context context) {
        if (instance == null) {
            instance = new Karaoke(context);
        }
        return instance;
    }
    public Karaoke(Context context) {
        // The application context is kept so this long-lived object does not hold on to an
        // activity that was passed in.
        this.context = context.getApplicationContext();
        // Messages go to the looper of the thread running the constructor, so every listener
        // callback runs on that thread.
        handler = new Handler(Looper.myLooper(), this);

        player = new NexMediaPlayer(this.context, handler);

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.sampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        this.framesPerBuffer = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));

        // A zero rate falls back to 44100 Hz before the buffer target is computed from it.
        if(this.sampleRate == 0) {
            this.sampleRate = 44100;
        }

        // The target is 20 ms of frames: at 44100 Hz, 44100 * 20 / 1000 = 882 frames.
        int preferred_buffer_size = this.sampleRate * 20 / 1000;
        // A zero size takes the target directly; a smaller one is doubled until it reaches it,
        // e.g. 240 becomes 480 and then 960, which is at least 882.
        if(this.framesPerBuffer == 0) {
            this.framesPerBuffer = preferred_buffer_size;
        }
        else if(framesPerBuffer < preferred_buffer_size) {
            do {
                Logger.debug(TAG, "Karaoke() :  _fast_path_frame_size (" + framesPerBuffer + ") is smaller than (" + preferred_buffer_size + ")");
                framesPerBuffer <<= 1;
            } while( framesPerBuffer < preferred_buffer_size );
        }

        Logger.debug(TAG, "Karaoke() :  _fast_path_sampling_rate : " + sampleRate + ", _fast_path_frame_size : " + framesPerBuffer);
    }

    public void calibrateRecordingDelay() {
        // Session 0 is calibrated with the rate and buffer size worked out in the constructor.
        player.NxMobileKaraokeCalRecordingDelay(0, sampleRate, framesPerBuffer);
    }

    /**
     * Returns -1 until a session is active, otherwise the native position for handle.
     */
    public int getPlayPosition() {
        if (!isActive()) {
            return -1;
        }
        return player.NxMobileKaraokeGetPlayPos(handle);
    }

    public int getDelay() {
        return player.NxMobileKaraokeGetDelay();
    }

    public boolean isActive() {
        return state != State.NONE && state != State.PREPARE;
    }

    public boolean isPlaying() {
        return state == State.PLAY;
    }

    /**
     * Returns false if nothing is active or a stop was already issued. Otherwise it cancels the
     * progress timer, stops the native session, rewinds to 0 without posting progress, gives up
     * focus and reports STOP. Exceptions are logged and still return true.
     */
    public boolean stop() {
        Logger.debug(TAG, "stop");
        try {
            if (!isActive())
                return false;
            if (state == State.STOP) {
                // Playback stop call already sent
                return false;
            }
            cancelTimer();
            player.NxMobileKaraokeStop(handle);
            seekTo(0, false);
            abandonAudioFocus();
            setState(State.STOP);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "ERROR: " + e.toString());
            return true;
        }
    }

    /**
     * The timer is purged and cancelled, and the field is cleared so repeated calls do nothing.
     */
    public final void cancelTimer() {
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (msg.arg1 == 0) {
                    isPlaying();
                }
                break;

            case 4096:
                // state change
                if (stateListeners != null) {
                    // Listeners are walked from last to first, so one that removes itself during
                    // its callback does not make the loop skip another.
                    for (int i = stateListeners.size() - 1; i >= 0; i--) {
                        stateListeners.get(i).onStateChanged((State) msg.obj);
                    }
                }
                break;

            case 4097:
                // progress update
                if (progressListeners != null) {
                    for (int i = progressListeners.size() - 1; i >= 0; i--) {
                        progressListeners.get(i).onKaraokeProgress(msg.arg1, msg.arg2);
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusState = 2;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        ? 1 : 0;
                break;

            default:
                Logger.error(TAG, "onAudioFocusChange ignoring unsupported focusChange: " + focusChange);
                break;
        }

        if(isPlaying()) {
            stop();
        }
    }

    /**
     * With forcePlayUpdate the position is read back after the seek and scaled to progressMax,
     * e.g. 30000 of length 120000 with progressMax 1000 gives 250. That value is posted only when
     * it differs from lastProgress.
     */
    public boolean seekTo(int pos, boolean forcePlayUpdate) {
        if (!isActive())
            return false;
        player.NxMobileKaraokeSeek(handle, pos);
        if (forcePlayUpdate) {
            int progress = (int) ((float) getPlayPosition() / (float) length * (float) progressMax);
            if (progress != lastProgress) {
                postProgress(0, progress);
                lastProgress = progress;
            }
            Logger.debug(TAG, "[seekTo] progress: " + progress);
        }
        return true;
    }

    /**
     * Looks up MEMO_URI's data column for the row whose path equals the quoted item path, and
     * unquotes the first match. The item always gets a memo, the title plus " Recording" when none
     * is found, but the method returns only the stored memo or null.
     */
    public static String resolveMemo(Context context, RecItem item) {
        Cursor cursor = context.getContentResolver().query(MEMO_URI,
                new String[]{"data"},
                "path=?",
                new String[]{QuoteUtils.quote(item.getPath())}, null);
        String memo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                memo = QuoteUtils.unquote(cursor.getString(0));
            }
            cursor.close();
        }
        if (memo != null) {
            item.setMemo(memo);
        }
        else {
            item.setMemo(item.getTitle()+" Recording");
        }
        return memo;
    }

    /**
     * INITED, PREPARE, PLAY, PAUSE and STOP are stored and reported. SAVED, RW, FW and COMPLETE
     * are reported without changing state, and NONE, END, FAILED and RECORD are ignored.
     */
    public final void setState(State state) {
        switch (state) {
            case INITED:
            case PREPARE:
            case PLAY:
            case PAUSE:
            case STOP:
                this.state = state;
                // falls through: these states are reported as well
            case SAVED:
            case RW:
            case FW:
            case COMPLETE:
                if (handler != null) {
                    handler.obtainMessage(4096, state).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    /**
     * mode and progress travel as arg1 and arg2 and reach every ProgressListener unchanged.
     */
    public final void postProgress(int mode, int progress) {
        if (handler != null) {
            handler.obtainMessage(4097, mode, progress).sendToTarget();
        }
    }

    /**
     * Focus is given back only when focusState is 2, and the state drops to 0 only if the release
     * is granted.
     */
    public final void abandonAudioFocus() {
        if (focusState == 2) {
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = 0;
            }
        }
    }
}
