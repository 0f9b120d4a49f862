/*
 * Callbacks for playback progress, recording setup, recorded buffers and completion, recording
 * errors and decoding completion; NexSoundMedia forwards all of them except onErrorRecording.
 */
package com.lanlaza.lib.nexsoundsdk;

public interface NexSoundMediaListener {
    void onProgress(int position);

    void onRecordingInitialize(int Channel, int audioFormat, int Fs, int samples, int prebufferSize);

    void onBufferRecording(byte[] buffer, int buf_size);

    void onProgressRecording(int time_ms);

    void onBufferRecordingDone(int buffer_size);

    void onErrorRecording(int errorCode);

    void onBufferDecodingDone(boolean isDecodedSuccess, double durationSec);
}
