/*
 * Decoder contract: init stores the source path, setCallback registers a listener for progress and
 * completion, and startDecode begins decoding.
 */
package com.lanlaza.lib.nexsoundsdk.codec.Interface;

public interface IAudioDecoder {
    public interface AudioDecoderCallback {
        public abstract void callbackDecoding(int progress);

        public abstract void callbackDecodingDone();
    }

    public abstract void init(String audio_path);

    public abstract void setCallback(AudioDecoderCallback callback);

    public abstract boolean startDecode();
}
