/*
 * Wraps one native audio engine context, held as a long handle created in the constructor from
 * NexSound.GetLibName(). Four open calls (both openAudio forms, openMonitorOnly and
 * startDecodingAudio) first release whatever the context holds and then set initialized_ from the
 * native result. Most control methods check initialized_ and return false, or 0 for getDuration,
 * without any native call when it is unset; setJson, setDelay, setReverb and setOptimalMonitorInfo
 * skip that check. Every on* method except onErrorRecording forwards its arguments to listener_ or
 * listenerMixing_ when that field is non-null. onErrorRecording instead restarts monitoring or
 * recording on a new thread.
 */
package com.lanlaza.lib.nexsoundsdk;

import android.util.Log;

public class NexSoundMedia {
    /**
     * A value of 0 means no native context: creation failed. release() keeps the context, which
     * finalize() destroys.
     */
    public long nativeContextPtr_ = 0;
    /**
     * Log tag for every log line in this class; it is public and non-final, so a caller can
     * replace it.
     */
    public String TAG = "NexSound_Media_AAR";
    /**
     * Receives playback, recording and decoding events; while null, those events are dropped. Set
     * by the listener constructors or setListener.
     */
    public NexSoundMediaListener listener_ = null;
    /**
     * Receives mixing events; only the two-listener constructor or setMixingListener sets it, and
     * while null those events are dropped.
     */
    public NexSoundMediaMixingListener listenerMixing_ = null;
    /**
     * True only when the most recent open call succeeded and release() has not run since; gated
     * methods check it before reaching native code.
     */
    public boolean initialized_ = false;
    /**
     * Position last passed to startRecording, kept so that onErrorRecording can restart recording
     * from the same place.
     */
    public int recorderStartPos_ = 0;

    static {
        // Runs once when the class loads, so every native method below is bound before any
        // instance exists; if the library cannot be loaded, the class fails to initialize.
        System.loadLibrary("nexsound");
    }

    /**
     * Apart from CreateNexSoundMedia, each native method takes the context handle as its first
     * argument, and the wrappers below always pass nativeContextPtr_.
     */
    public native long CreateNexSoundMedia(String libdir);

    public native long DestroyNexSoundMedia(long oContext);

    public native boolean OpenAudio(long oContext, String path);

    public native boolean SetRecordingDeviceId(long oContext, int deviceId);

    public native boolean SetRecordingSystemIndex(long oContext, int isUsingSL);

    public native boolean Play(long oContext, int startpos);

    public native boolean Pause(long oContext);

    public native boolean Stop(long oContext);

    public native boolean Seek(long oContext, int pos);

    public native boolean SetPitch(long oContext, int pitchShift);

    public native boolean SetSpeed(long oContext, float speed);

    public native boolean StartRecording(long oContext, int startpos);

    public native boolean StopRecording(long oContext);

    public native boolean Release(long oContext);

    public native boolean RemoveVocal(long oContext, boolean bRemove);

    public native boolean StartVoiceRecording(long oContext);

    public native boolean SetVolume(long oContext, int channel, int volume);

    public native boolean StopVoiceRecording(long oContext);

    public native boolean OpenMonitorOnly(long oContext);

    public native boolean MonitorOn(long oContext, boolean bMonitorOn);

    public native boolean SetLabUtils(long oContext, int method, int mode);

    public native boolean OpenSongNRecording(long oContext, String pSongPath, String pVoicePath);

    public native boolean SetJson(long oContext, int id, String pJson);

    public native boolean SetDelay(long oContext, int pMiliseconds);

    public native boolean SetReverb(long oContext, int reverb);

    public native boolean StartMixing(long oContext);

    public native boolean StopMixing(long oContext);

    public native boolean SetRecordedInfo(long oContext, int recPos, int indexDelay);

    public native int GetDuration(long oContext);

    public native boolean IsAAudioSupported(long oContext);

    public native boolean StartDecodingAudio(long oContext, String path);

    public native boolean StopDecodingAudio(long oContext);

    public native boolean SetOptimalMonitorInfo(long oContext, int fs, int width);

    /**
     * Both listeners stay null. Initialize only creates the context and opens nothing, so
     * initialized_ stays false until an open call succeeds.
     */
    public NexSoundMedia() {
        listener_ = null;
        listenerMixing_ = null;
        Initialize();
    }

    private void Initialize() {
        // A failed creation is only logged; construction still completes, with a handle of 0.
        nativeContextPtr_ = CreateNexSoundMedia(NexSound.GetLibName());

        if (nativeContextPtr_ == 0) {
            android.util.Log.e(TAG, "Failed to create NexSoundMedia.");
        }
    }

    @Override
    public void finalize() {
        // Receives 0 only if creation failed; release() keeps the pointer for this.
        DestroyNexSoundMedia(nativeContextPtr_);
    }

    public boolean release() {
        // A second call returns false without touching native code, so release() calls Release at
        // most once per successful open.
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        // initialized_ is cleared below whatever this returns, so even a failed native Release
        // leaves the object closed on the Java side.
        boolean ret = Release(nativeContextPtr_);

        // After this, gated methods return false until an open call succeeds. The context stays,
        // so a later open reuses it, as after the open calls' own Release.
        initialized_ = false;

        Log.i(TAG, "Released");
        return ret;
    }

    public boolean openAudio(String path) {
        // Releasing first makes an open replace the current media rather than add to it; with a 0
        // handle the Release is skipped, yet the open below still receives 0.
        if (nativeContextPtr_ != 0)
            Release(nativeContextPtr_);

        boolean ret = OpenAudio(nativeContextPtr_, path);
        // A failed open clears initialized_. The previous media was already released above, so
        // gated methods stay off until a later open succeeds.
        if (ret) {
            initialized_ = true;
            Log.i(TAG, "Open audio " + path);
        } else {
            initialized_ = false;
            Log.e(TAG, "Failed to open file -> " + path);
        }

        return ret;
    }

    /**
     * Opens a song file and a separate voice file together, using the same release-then-open
     * pattern as the one-path overload.
     */
    public boolean openAudio(String songPath, String voicePath) {
        if (nativeContextPtr_ != 0)
            Release(nativeContextPtr_);

        boolean ret = OpenSongNRecording(nativeContextPtr_, songPath, voicePath);
        if (ret) {
            initialized_ = true;
        } else {
            initialized_ = false;
            Log.e(TAG, "Failed to open file -> " + songPath + "or" + voicePath);
        }

        // This line is logged after either outcome; only the error log above depends on ret.
        Log.i(TAG, "Open audio song:" + songPath + " voice:" + voicePath);

        return ret;
    }


    public boolean play(int startpos) {
        // Like every gated method, this returns false with only an error log when no open has
        // succeeded; otherwise it returns the native result unchanged.
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = Play(nativeContextPtr_, startpos);
        Log.i(TAG, "Play start");

        return ret;
    }

    public boolean pause() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = Pause(nativeContextPtr_);
        Log.i(TAG, "Pause");

        return ret;
    }

    public boolean stop() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = Stop(nativeContextPtr_);
        Log.i(TAG, "Stop");

        return ret;
    }

    /**
     * onErrorRecording also uses this method, calling it with false and then true to restart
     * monitoring.
     */
    public boolean monitorOn(boolean monitorOn) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = MonitorOn(nativeContextPtr_, monitorOn);

        String strMonitor = monitorOn ? "On" : "Off";
        Log.i(TAG, "voice monitor " + strMonitor);

        return ret;
    }

    public boolean seek(int pos) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = Seek(nativeContextPtr_, pos);
        Log.i(TAG, "Seek : " + pos);

        return ret;
    }

    public boolean setPitch(int pitch) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = SetPitch(nativeContextPtr_, pitch);
        Log.i(TAG, "Set pitch : " + pitch);

        return ret;
    }

    public boolean setSpeed(float speed) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = SetSpeed(nativeContextPtr_, speed);
        Log.i(TAG, "Set speed : " + speed);

        return ret;
    }

    public boolean startRecording(int startpos) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        // Stored before the native call, so even a failed start updates the position that a
        // restart in onErrorRecording will use.
        recorderStartPos_ = startpos;

        boolean ret = StartRecording(nativeContextPtr_, startpos);
        Log.i(TAG, "Start recording");

        return ret;
    }

    public boolean stopRecording() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = StopRecording(nativeContextPtr_);
        Log.i(TAG, "Stop recording");

        return ret;
    }


    public boolean removeVocal(boolean rm) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = RemoveVocal(nativeContextPtr_, rm);

        String str = rm ? "On" : "Off";
        Log.i(TAG, "Vocal removal " + str);

        return ret;
    }

    public boolean startVoiceRecording() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        // Returns the native result directly, with no log line, unlike most wrappers here.
        return StartVoiceRecording(nativeContextPtr_);
    }

    public boolean stopVoiceRecording() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        return StopVoiceRecording(nativeContextPtr_);
    }

    public boolean setVolume(int channel, int volume) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        // channel and volume pass through unchanged; the log line calls the channel "mode".
        boolean ret = SetVolume(nativeContextPtr_, channel, volume);
        Log.i(TAG, "set volume mode :" + channel + " value : " + volume);

        return ret;
    }

    /**
     * Returns 0 when no open has succeeded, so a 0 result does not tell a missing open apart from
     * a native value of 0.
     */
    public int getDuration() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return 0;
        }

        int ret = GetDuration(nativeContextPtr_);
        Log.i(TAG, "Get duration : " + ret);

        return ret;
    }

    public boolean setRecordingDeviceId(int deviceId) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = SetRecordingDeviceId(nativeContextPtr_, deviceId);
        Log.i(TAG, "recording device : " + deviceId + " -> " + ret);

        return ret;
    }

    public boolean setRecordingSystemIndex(int sysIndex) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = SetRecordingSystemIndex(nativeContextPtr_, sysIndex);
        Log.i(TAG, "recording system : " + sysIndex + " -> " + ret);

        return ret;
    }

    /**
     * Because of the gate, this reports false before any successful open, whatever native code
     * would answer.
     */
    public boolean isAAudioSupported() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = IsAAudioSupported(nativeContextPtr_);
        Log.i(TAG, "AAudio supported : " + ret);

        return ret;
    }

    public boolean setLabUtils(int method, int mode) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        return SetLabUtils(nativeContextPtr_, method, mode);
    }

    public boolean openMonitorOnly() {
        // Same release-then-open pattern as openAudio, but a single assignment both sets
        // initialized_ and returns it, and nothing is logged.
        if (nativeContextPtr_ != 0)
            Release(nativeContextPtr_);

        return initialized_ = OpenMonitorOnly(nativeContextPtr_);
    }

    public boolean setJson(int id, String json) {
        // Not gated by initialized_; this reaches native code even before any open, and after
        // release().
        boolean ret = SetJson(nativeContextPtr_, id, json);
        Log.i(TAG, "set json -> " + json);

        return ret;
    }

    /**
     * Not gated, like setJson: it reaches native code even before any open or after release().
     */
    public boolean setDelay(int delay) {
        boolean ret = SetDelay(nativeContextPtr_, delay);
        Log.i(TAG, "set delay " + delay);
        return ret;
    }

    /**
     * Not gated, so it can be called right after construction.
     */
    public boolean setReverb(int reverb) {
        boolean ret = SetReverb(nativeContextPtr_, reverb);
        Log.i(TAG, "set reverb " + reverb);
        return ret;
    }

    public boolean startMixing() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }
        // Logged before the native call, so this line does not show whether mixing started.
        Log.i(TAG, "start mixing");
        return StartMixing(nativeContextPtr_);
    }

    public boolean stopMixing() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }
        Log.i(TAG, "stop mixing");
        return StopMixing(nativeContextPtr_);
    }

    public boolean startDecodingAudio(String path) {
        // Acts as an open call: after the release, success sets initialized_, and
        // stopDecodingAudio then needs that flag.
        if (nativeContextPtr_ != 0)
            Release(nativeContextPtr_);

        boolean ret = StartDecodingAudio(nativeContextPtr_, path);
        if (ret) {
            initialized_ = true;
            Log.i(TAG, "Start Decoding Audio -> " + path);
        } else {
            initialized_ = false;
            Log.e(TAG, "Failed to decoding file -> " + path);
        }

        return ret;
    }

    public boolean stopDecodingAudio() {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        boolean ret = StopDecodingAudio(nativeContextPtr_);
        Log.i(TAG, "Stop Decoding Audio : " + ret);

        return ret;
    }

    public boolean setRecordedInfo(int start, int delay) {
        if (!initialized_) {
            android.util.Log.e(TAG, "NexSoundMedia not initialized.");
            return false;
        }

        // start and delay go to the native recPos and indexDelay arguments in that order.
        boolean ret = SetRecordedInfo(nativeContextPtr_, start, delay);
        Log.i(TAG, "setRecordedInfo : start " + start + "delay " + delay);

        return ret;
    }

    public boolean setOptimalMonitorInfo(int sampleRate, int frameSize) {
        // Not gated, so it can run on a freshly created context before any open.
        boolean ret = SetOptimalMonitorInfo(nativeContextPtr_, sampleRate, frameSize);
        Log.i(TAG, "Optimal Sample Rate : " + sampleRate);
        Log.i(TAG, "Optimal Frame size : " + frameSize);
        return ret;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding of the listener_ events.
     */
    public void setListener(NexSoundMediaListener listener) {
        listener_ = listener;
    }

    public void setMixingListener(NexSoundMediaMixingListener listener) {
        listenerMixing_ = listener;
    }

    /**
     * The mixing listener keeps its null default, so mixing events are dropped until
     * setMixingListener is called.
     */
    public NexSoundMedia(NexSoundMediaListener listener) {
        listener_ = listener;
        Initialize();
    }

    public NexSoundMedia(NexSoundMediaListener listener, NexSoundMediaMixingListener mixingListener) {
        listener_ = listener;
        listenerMixing_ = mixingListener;
        Initialize();
    }

    // 0: monitoring failed, 1: recording failed; the failed stream is restarted on a new thread
    public void onErrorRecording(final int error) {
        // The restart calls are gated; if release() has run by then, both return false and
        // monitoring is not restarted.
        if (error == 0) {
            Log.e(TAG, "Error on monitoring");
            // The restart runs on a new thread, so this method returns before the two calls
            // finish.
            new Thread(new Runnable() {
                public void run() {
                    monitorOn(false);
                    monitorOn(true);
                }
            }).start();
        } else if (error == 1) {
            Log.e(TAG, "Error on recording");
            new Thread(new Runnable() {
                public void run() {
                    // Recording restarts from recorderStartPos_, the position given to the last
                    // startRecording, not from where recording stood when it failed.
                    stopRecording();
                    startRecording(recorderStartPos_);
                }
            }).start();
        } else {
            // Any other code is only logged, and nothing is restarted.
            Log.e(TAG, "Unknown error code (" + error + ")");
        }
    }

    /**
     * Every progress update is logged at debug level before it is forwarded.
     */
    public void onProgress(int time) {
        Log.d(TAG, "progress : " + time);
        if (listener_ != null) {
            listener_.onProgress(time);
        }
    }

    public void onRecordingInitialize(int ch, int formatId, int fs, int sc, int preBufSize) {
        if (listener_ != null) {
            listener_.onRecordingInitialize(ch, formatId, fs, sc, preBufSize);
        }
    }

    /**
     * The same array reference and length go to the listener unchanged.
     */
    public void onBufferRecording(byte[] buf, int len) {
        if (listener_ != null) {
            listener_.onBufferRecording(buf, len);
        }
    }

    public void onProgressRecording(int time_ms) {
        if (listener_ != null) {
            listener_.onProgressRecording(time_ms);
        }
    }

    public void onMixingInitialize() {
        if (listenerMixing_ != null) {
            listenerMixing_.onMixingInitialize();
        }
    }

    /**
     * The output bytes, both sample arrays and the sample count are forwarded as received.
     */
    public void onBufferMixing(byte[] outBuf, int outLen, short[] sampSong, short[] sampVoice, int sampNum) {
        if (listenerMixing_ != null) {
            listenerMixing_.onBufferMixing(outBuf, outLen, sampSong, sampVoice, sampNum);
        }
    }

    public void onProgressMixing(int time_ms) {
        if (listenerMixing_ != null) {
            listenerMixing_.onProgressMixing(time_ms);
        }
    }

    public void onBufferRecordingDone(int outLen) {
        if (listener_ != null) {
            listener_.onBufferRecordingDone(outLen);
        }
    }

    public void onBufferMixingDone() {
        if (listenerMixing_ != null) {
            listenerMixing_.onBufferMixingDone();
        }
    }

    /**
     * The outcome and duration are always logged, even when no listener is set.
     */
    public void onBufferDecodingDone(boolean isSuccess, double durationSec) {
        android.util.Log.d(TAG, "Decoded : " + isSuccess + " Set PCM duration :" + durationSec + " sec");
        if (listener_ != null)
            listener_.onBufferDecodingDone(isSuccess, durationSec);
    }
}
