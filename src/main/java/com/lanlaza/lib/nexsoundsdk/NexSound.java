/*
 * Wraps a native sound-processing context that is reached through JNI. Loading the class loads the
 * nexsound library, and the constructor asks native code to create a context and keeps the
 * returned handle. Every instance method passes that handle as the first argument to a matching
 * native call and returns its int result unchanged. GetLibName builds the library file name handed
 * to the native side from the device CPU ABI and the build type, logging both along the way.
 */
package com.lanlaza.lib.nexsoundsdk;

import android.os.Build;
import android.util.Log;

public class NexSound{

    static {
        /* For JNI */
        System.loadLibrary("nexsound");
    }

    public interface NexSoundListener {
        void callbackProcessing(int progress);
    }



    /**
     * Holds the opaque handle returned by CreateNexSound; it stays zero until the constructor
     * finishes.
     */
    public long nativeContextPtr_ = 0;

    public NexSoundListener    listener_ = null;

    public static String GetLibName() {
        String libName = "libNexsound_Android";

        Log.i("NexSound_AAR", "============= NexSound AAR =====================" );
        Log.i("NexSound_AAR", "version : v" + BuildConfig.version );
        Log.i("NexSound_AAR", "versio code : " + BuildConfig.code );
        Log.i("NexSound_AAR", "build type : " + BuildConfig.buildType );

        String CPUABI = Build.CPU_ABI;
        Log.i("NexSound_AAR", "CPU ABI : " + CPUABI);

        // Maps the ABI to a name fragment, and any ABI not listed here falls back to the ARMv7a
        // fragment.
        if( CPUABI.equals("arm64-v8a") )
            libName += "_ARMv8a_";
        else if( CPUABI.equals("armeabi-v7a") )
            libName += "_ARMv7a_";
        else if( CPUABI.equals("x86") )
            libName += "_x86_";
        else if( CPUABI.equals("x86_64") )
            libName += "_x64_";
        else
            libName += "_ARMv7a_";

        // With BUILD_TYPE set to release, an arm64-v8a device yields
        // libNexsound_Android_ARMv8a_Release.so.
        libName += (BuildConfig.BUILD_TYPE.equals("release")) ? "Release.so" : "Debug.so";

        Log.i("NexSound_AAR", "loaded lib Name : " + libName );
        Log.i("NexSound_AAR", "==================================================" );

        return libName;
    }

    public NexSound() {
        listener_  = null;
        // The computed library name goes to native code, which returns the handle that every later
        // call depends on.
        nativeContextPtr_ = CreateNexSound(GetLibName());
    }

    public int initialize(int n32InSampleRate, short n16InChannels, int n32OutSampleRate, short n16OutChannels, short n16TakeOneChannel, short n16SamplingQuality)
    {
        int ret = Initialize(nativeContextPtr_, n32InSampleRate, n16InChannels, n32OutSampleRate, n16OutChannels, n16TakeOneChannel, n16SamplingQuality);
        // TAG can be used here even though it is declared further down, because instance field
        // initializers run before the constructor body, well before initialize can be called.
        Log.d(TAG, "Initialize done.");
        return ret;
    }

    public String TAG = "NexSound_AAR";


    public int get(int n32Item, int n32Index, long pnOutParam) {
        return Get(nativeContextPtr_, n32Item, n32Index, pnOutParam);
    }

    /**
     * The three set overloads are chosen by the static type of the third argument. set(i, j, 5)
     * goes to SetInt, set(i, j, 5f) to SetFloat and set(i, j, 5L) to SetVoid, so a literal needs
     * the right suffix to reach the intended native call.
     */
    public int set(int n32Item, int n32Index, int n32InParam) {
        return SetInt(nativeContextPtr_, n32Item, n32Index, n32InParam);
    }

    public int set(int n32Item, int n32Index, float n32InParam) {
        return SetFloat(nativeContextPtr_, n32Item, n32Index, n32InParam);
    }

    public int set(int n32Item, int n32Index, long lnInParam) {
        return SetVoid(nativeContextPtr_, n32Item, n32Index, lnInParam);
    }

    public int clearBuffer(int n32TakeOneIndex)
    {
        return ClearBuffer(nativeContextPtr_, n32TakeOneIndex);
    }

    /**
     * The size argument is passed through untouched, and it counts bytes of one track's WAV
     * output, not samples or frames.
     */
    public int process(int n32TakeOneIndex, byte[] pZipZoomBuffer, byte[] pResultWavBuffer, int n32OneTrackWavBufferSize)
    {
        return Process(nativeContextPtr_, n32TakeOneIndex, pZipZoomBuffer, pResultWavBuffer, n32OneTrackWavBufferSize/*byte size*/);
    }

    public int release(int n32TakeOneIndex)
    {
        return Release(nativeContextPtr_, n32TakeOneIndex);
    }

    public int getProcessorTag(String szTag)
    {
        return GetProcessorTag(nativeContextPtr_, szTag);
    }

    public int setResampler(int dwSourceSampleRate, int dwSourceChannels, int dwTargetSampleRate, int dwTargetChannels, int nTrack, int nType)
    {
        return SetResampler(nativeContextPtr_, dwSourceSampleRate, dwSourceChannels, dwTargetSampleRate, dwTargetChannels, nTrack, nType);
    }

    public int getResamplerOutFrameSize()
    {
        return GetResamplerOutFrameSize(nativeContextPtr_);
    }

    /**
     * These are native entry points implemented in the loaded library, and every one except
     * CreateNexSound takes the context handle as its first argument.
     */
    public native int    Get(long lnContextID, int n32Item, int n32Index, long pnOutParam);
    public native int    SetInt(long NextSoundContextID, int n32Item, int n32Index, int n32InParam);
    public native int    SetFloat(long NextSoundContextID, int n32Item, int n32Index, float n32InParam);
    public native int    SetVoid(long NextSoundContextID, int n32Item, int n32Index, long lnInParam);
    public native int    Process(long NextSoundContextID, int nTrack, byte[] pZipZoomBuffer, byte[] pResultWavBuffer, int n32OneTrackWavBufferSize);
    public native int    ClearBuffer(long NextSoundContextID, int n32TakeOneIndex);
    public native int    Initialize(long NextSoundContextID, int n32InSampleRate, short n16InChannels, int n32OutSampleRate, short n16OutChannels, short n16TakeOneChannel, short n16SamplingQuality);
    public native int    Release(long NextSoundContextID, int n32TakeOneIndex);
    public native long   CreateNexSound(String szLibName);
    public native int    GetProcessorTag(long lnContextID, String szTag);
    public native int    SetResampler(long lnContextID, int dwSourceSampleRate, int dwSourceChannels, int dwTargetSampleRate, int dwTargetChannels, int nTrack, int nType);
    public native int    GetResamplerOutFrameSize(long lnContextID);
}
