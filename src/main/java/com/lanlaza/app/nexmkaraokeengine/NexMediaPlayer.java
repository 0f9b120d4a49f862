/*
 * Binds a native karaoke engine library, exposing its operations as native methods and receiving
 * its callbacks through static methods. The constructor hands the native side a weak reference to
 * the player and stores the instance in a static field. The native code passes that weak reference
 * back to EngineStatus_Callback and openAsset, which resolve it to reach the player and its
 * Context. Each engine status is logged, codes 100 and 101 switch a forced speakerphone route on
 * or off, and every status is forwarded to the Handler of the most recently constructed player.
 */
package com.lanlaza.app.nexmkaraokeengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class NexMediaPlayer {
	
	public static final String TAG = "NexMediaPlayer";
	
	public final Handler mHanlder;
	/**
	 * Each constructor overwrites this, so status messages reach the latest player's handler
	 * whichever player's weak reference the callback carried.
	 */
	public static NexMediaPlayer sInstance;
	public final Context mContext;
	public AudioManager mAudioManager;
	public boolean mIsSpeakerMode;
	/**
	 * Together with mVolume, saved when speaker mode is forced on and restored when it is turned
	 * off; until the first forced-on call both hold 0.
	 */
	public int mMode;
	
	public int mVolume;
	
	static {
		// Runs once at class initialization, so the native methods are bound before any
		// constructor calls NxMobileSetup.
		System.loadLibrary("nexmkaraoke_android"); 
	}
	
	
	/**
	 * Switching on saves the mode and alarm volume, moves to communication mode, raises the alarm
	 * stream to its maximum, enables the speakerphone and then blocks the calling thread for 500
	 * ms; switching off undoes these steps in reverse order.
	 */
	private void setForceSpeakerMode(boolean bIsForce) {
		AudioManager audioManager = getAudioManager();
		
		if (bIsForce) {
			// Saved before setMode changes it, so the false branch can put the previous mode back.
			mMode = audioManager.getMode();
			Log.d(TAG, "setForceSpeakerMode - TRUE : " + mMode);

			Log.d(TAG, "setForceSpeakerMode - Current Mode : " + mMode);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			mVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			Log.d(TAG, "setForceSpeakerMode - Current Alarm volume : " + mVolume);
			// Flags of 0 change the volume without showing UI or playing a sound.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

			Log.d(TAG, "setForceSpeakerMode - Set speaker TRUE");
			audioManager.setSpeakerphoneOn(true);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "setForceSpeakerMode - FALSE ");
			audioManager.setSpeakerphoneOn(false);
			Log.d(TAG, "setForceSpeakerMode - Set Previous Mode " + mMode);
			audioManager.setMode(mMode);
			Log.d(TAG, "setForceSpeakerMode - Set Alarm Volume " + mVolume);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mVolume, 0);
		}
	}

	/**
	 * Looked up on first use and cached in mAudioManager afterwards.
	 */
	private AudioManager getAudioManager() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager;
	}

	private AssetManager getAssets() { 
		return mContext.getAssets(); 
	}

	// jni interface
	// 아래 callback 함수들은, native library 에서 다이렉트로 호출 한다.
	public static void EngineStatus_Callback( Object playerRef , int status){

		// Resolves to null once the player has been garbage collected; a non-WeakReference
		// argument would throw ClassCastException here.
		NexMediaPlayer mediaPlayer = (NexMediaPlayer)((WeakReference)playerRef).get(); //java noti를 위한 reference

		// The tens digit names the phase (0 none, 1 decoding, 2 mixing, 3 saving) and the units
		// digit the transport state (0 stop, 1 play, 2 pause); for example 21 logs mixing and
		// play.
		switch (status) {
		case 0:
			Log.d(TAG, "EngineStatus_Callback - No Processing & Stop");
			break;

		case 1:
			Log.d(TAG, "EngineStatus_Callback - No Processing & Play");
			break;

		case 2:
			Log.d(TAG, "EngineStatus_Callback - No Processing & Pause");
			break;

		case 10:
			Log.d(TAG, "EngineStatus_Callback - Decoding & Stop");
			break;

		case 11:
			Log.d(TAG, "EngineStatus_Callback - Decoding & Play");
			break;

		case 12:
			Log.d(TAG, "EngineStatus_Callback - Decoding & Pause");
			break;

		case 20:
			Log.d(TAG, "EngineStatus_Callback - Mixing & Stop");
			break;

		case 21:
			Log.d(TAG, "EngineStatus_Callback - Mixing & Play");
			break;

		case 22:
			Log.d(TAG, "EngineStatus_Callback - Mixing & Pause");
			break;

		case 30:
			Log.d(TAG, "EngineStatus_Callback - Saving & Stop");
			break;

		case 31:
			Log.d(TAG, "EngineStatus_Callback - Saving & Play");
			break;

		case 32:
			Log.d(TAG, "EngineStatus_Callback - Saving & Pause");
			break;
			
		case 100:
			Log.d(TAG, "EngineStatus_Callback - SetSpeakerMode TRUE");
			// Only the speaker mode codes use the player taken from the weak reference, and only
			// while it has not been collected.
			if (mediaPlayer != null) mediaPlayer.setForceSpeakerMode(true);
			break;
		case 101:
			Log.d(TAG, "EngineStatus_Callback - SetSpeakerMode FALSE");
			if (mediaPlayer != null) mediaPlayer.setForceSpeakerMode(false);
			break;

		default:
			Log.d(TAG, "EngineStatus_Callback - status error: "+ status);
			break;

		}

		// Every status, including unknown ones, is sent as a message with what 0, arg1 holding the
		// status and arg2 0.
		if (sInstance != null && sInstance.mHanlder != null) {
			// 여기에서는 callback으로 부터 들어온 status값만 넘겨 주도록 하겠다.
			Message.obtain(sInstance.mHanlder, 0, status, 0).sendToTarget();
		}
	}

	/**
	 * Positions reported by the native engine are ignored.
	 */
	public static void PlayPosition_Callback(int pos) {
	}



	public native int NxMobileKaraokePreOpen(int scanStart, int readOnly);
	public native int NxMobileKaraokeInit(int songIndex, int dspSampleRate, String wavFileName, int[] songInfo, int samplePerBlk, int preEncoderEnable, int effectFilterEnable);
	public native void NxMobileKaraokeStop(int engineInstance);
	public native void NxMobileKaraokePlay(int engineInstance);
	public native void NxMobileKaraokePause(int engineInstance);
	public native void NxMobileKaraokeRelease(int engineInstance);
	public native int NxMobileKaraokeProcess(int engineInstance, short[] vocalBufs, int playTime);
	public native int NxMobileKaraokeSetReverbLevel(int engineInstance, int level);
	public native int NxMobileKaraokeChangeTempo(int engineInstance, int tempoIndex);
	public native int NxMobileKaraokeChangePitch(int engineInstance, int pitchIndex);
	public native int NxMobileKaraokeGetDelay();
	public native int NxMobileKaraokeRecordEnable(int engineInstance, boolean enable);

	public native int NxMobileKaraokeRecordEffectEnable(int engineInstance, int enable);
	public native int NxMobileKaraokePreSetMusicVol(int engineInstance, int value);
	public native int NxMobileKaraokePreSetVoiceVol(int engineInstance, int value);
	public native int NxMobileKaraokePreSetReverbLevel(int engineInstance, int level);
	
	public native int NxMobileKaraokeSaveFile(int engineInstance);
	public native void NxMobileKaraokeGetState(int engineInstance, int[] liveRecState);
	public native int NxMobileKaraokeGetTakeInfo(int engineInstance, int takeIndex,
			byte[] songName, byte[] orgSongName, int[] isNewSong,
			byte[] coverUrl, int[] takeID, int[] songIndex, int[] sampleRate, int[] isRelease, int[] isUserCreated,
			byte[] takePath, int[] duration); 
	public native int NxMobileKaraokeMixer(int engineInstance, byte[] coverURL,	String coverPath);
	public native int NxMobileKaraokeScanDataFilePath(int engineInstance);
	public native int NxMobileKaraokeGetLyric(int engineInstance, byte[] songLyric);
	public native int NxMobileKaraokeGetPlayPos(int engineInstance);
	public native void NxMobileKaraokeSeek(int engineInstance, int pos);
	public native int NxMobileKaraokeSetVoiceChangerJson(int engineInstance, String json_data);
	public native int NxMobileKaraokeCalRecordingDelay(int engineInstance, int time0, int time1);
	
	/**
	 * Static, so it can be called without constructing a player.
	 */
	public static native int NxMobileKaraokeCodecInfo(String path);
	
	public native int NxMobileKaraokeDeleteTake(int engineInstance, int takeIndex);
	public native int NxMobileKaraokeSetNoiseGateEnable(int engineInstance, int enable);
	public native int NxMobileKaraokeSetAutoVolumeEnable(int engineInstance, int level);
	public native int NxMobileKaraokeSetChorusLevel(int engineInstance, int level);
	public native int NxMobileKaraokeChangeMode(int engineInstance);
	public native int NxMobileKaraokeSetDrumVolume(int engineInstance, int volume);
	
	public native int NxMobileKaraokeMP3Encode(int engineInstance);
	public native int NxMobileKaraokesSyncDelay(int engineInstance, int delay);
	public native int NxMobileKaraokeMP3ID3Tag(int engineInstance, String ID3TagTitle,
			String ID3TagArtist, String ID3TagAlbum, String ID3TagYear,
			String ID3TagComment);
	
	public native int NxMobileKaraokeEnable(int engineInstance, boolean enable);

	/**
	 * The player is registered through a weak reference, so native code holding it does not keep
	 * the object reachable, and finalize can still run.
	 */
	public NexMediaPlayer(Context context, Handler handler) {
		NxMobileSetup(new WeakReference<NexMediaPlayer>(this));
		mContext = context;
		// Replaces any earlier player as the target for status messages.
		sInstance = this;

		mHanlder = handler;
	}

	@Override
	public void finalize() throws Throwable {
		// Native state is released before the superclass finalizer runs.
		NxMobileFinalize();
		super.finalize();
	}

	private native void NxMobileFinalize();

	/**
	 * Reads the whole named asset into a byte array; returns null when the player has been
	 * collected or an IOException occurs.
	 */
	public static byte[] openAsset(Object playerRef, String fileName) {

		NexMediaPlayer mediaPlayer = (NexMediaPlayer)((WeakReference)playerRef).get(); //java noti를 위한 reference
		if(mediaPlayer == null) {
			return null;
		}

		byte[] buffer=null;
		InputStream fIn=null;
		try {
			fIn = mediaPlayer.getAssets().open(fileName);
			if(fIn!=null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Copies in 1024-byte chunks; a 2500-byte asset is read as 1024, 1024 and 452
				// bytes, after which read returns -1.
				byte[] tmpbuffer = new byte[1024];
				int size;
				while((size = fIn.read(tmpbuffer)) != -1){
					// Writes only the bytes actually read, since the last chunk is usually shorter
					// than the buffer.
					baos.write(tmpbuffer, 0, size);
				}
				buffer = baos.toByteArray();

				baos.close();
				fIn.close();

			}
		} catch (IOException e) {
			// The exception is only printed, so buffer stays null and the caller receives null.
			e.printStackTrace();
		} catch (final Throwable e) {
			// Any other Throwable is rethrown unchanged to the native caller.
			throw e;
		}

		return buffer;

	}

	private native void NxMobileSetup(Object playerWeakReference);

	public int mNativeMKaraokeClient = 0;



}
