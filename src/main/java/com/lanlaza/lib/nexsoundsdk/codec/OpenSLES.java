/*
 * Bridges a native decoder to the IAudioDecoder contract: init stores a path, startDecode hands it
 * to DecodeWithOpenSL and keeps the returned handle, and Release passes that handle to
 * DestroyNativeContext. onInitialize derives the expected PCM byte total from the stream format,
 * onBufferDecoding turns the running byte count into a percentage for the listener, and
 * onBufferDecoded reports completion.
 */
package com.lanlaza.lib.nexsoundsdk.codec;

import android.util.Log;

import com.lanlaza.lib.nexsoundsdk.codec.Interface.IAudioDecoder;

public class OpenSLES implements IAudioDecoder {
    public IAudioDecoder.AudioDecoderCallback listener_;
    /**
     * Zero until startDecode gets a nonzero handle, and still zero after a failed start.
     */
    public long nativeContextPtr_;
    public String audio_path_;

    public OpenSLES() {
        listener_ = null;
        nativeContextPtr_ = 0;
        audio_path_ = "";
        audio_whole_byte_size_ = 0;
        condition_ = true;
    }

    public boolean condition_;
    public float audio_whole_byte_size_;

    private void onBufferDecoded(boolean suc, double pcm_duration) {
        Log.d("AudioDecoder", "Decoded : " + suc + " Set PCM duration :" + pcm_duration + " sec");
        if (listener_ != null) {
            listener_.callbackDecodingDone();
        }
    }

    public float decoded_accum_byte_size_;


    private void onInitialize(int sr, int ch, int bits, int dur) {
        float duration = dur / 1000.f;
        Log.d("AudioDecoder", "duration " + duration);
        // Expected PCM size in bytes; for example 3000 ms at 44100 Hz, 2 channels, 16 bits gives
        // 3.0 × 44100 × 2 × 2 = 529200. bits / 8 is integer division.
        audio_whole_byte_size_ = duration * sr * ch * (bits / 8);
        decoded_accum_byte_size_ = 0;
        Log.d("AudioDecoder", "BeatSync initialized -> sr :" + sr + "  ch: " + ch + "bits : " + bits + "byte size : %f" + audio_whole_byte_size_);
    }

    @Override
    public void init(String audio_path_) {
        this.audio_path_ = audio_path_;
    }

    public void Release() {
        DestroyNativeContext(nativeContextPtr_);
    }

    public native long DecodeWithOpenSL(String audio_path_);

    public native void DestroyNativeContext(long ptr);

    public void onBufferDecoding(byte[] buff, int len) {
        decoded_accum_byte_size_ += len;
        // Must follow onInitialize, because with a zero total the float division gives NaN or
        // infinity. Example: 264600 of 529200 bytes gives 50; nothing caps the result at 100.
        int progress = (int) ((decoded_accum_byte_size_ / audio_whole_byte_size_) * 100);
        Log.d("AudioDecoder", "accum(" + decoded_accum_byte_size_ + ") (" + audio_whole_byte_size_ + ") Progress : " + progress);
        if (listener_ != null) {
            listener_.callbackDecoding(progress);
        }
    }

    @Override
    public void setCallback(AudioDecoderCallback callback) {
        Log.d("AudioDecoder", "callback set.");
        listener_ = callback;
        if (listener_ != null) {
            Log.d("AudioDecoder", "callback is not null.");

        } else {
            Log.d("AudioDecoder", "callback IS NULL.");
        }
    }

    @Override
    public boolean startDecode() {
        nativeContextPtr_ = DecodeWithOpenSL(audio_path_);
        if (nativeContextPtr_ == 0) {
            Log.d("AudioDecoder", "error starting decoding! : " + audio_path_);
            return false;
        }
        Log.d("AudioDecoder", "set path done : " + audio_path_);
        return true;
    }

}
