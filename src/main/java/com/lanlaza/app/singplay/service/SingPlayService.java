/*
 * Bound service that hands its own instance to in-process clients through LocalBinder. onCreate
 * starts a background HandlerThread whose handler calls this class's handleMessage, creates a
 * partial wake lock that is not reference counted, and registers a call-state listener whose
 * callback does nothing. onDestroy stops that listener, abandons focus for focusListener, releases
 * a held wake lock, clears queued messages and quits the looper. Focus changes arrive as message
 * 1, which is ignored, and message 0 releases the wake lock if it is held.
 */
package com.lanlaza.app.singplay.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SingPlayService extends Service implements Handler.Callback {
    public static final String TAG = SingPlayService.class.getSimpleName();

    public Looper looper;
    public Handler handler;

    public PowerManager.WakeLock wakeLock;

    public final IBinder binder = new LocalBinder(this);
    public TelephonyManager telephonyManager;
    public AudioManager audioManager;

    public SingPlayService() {
        Log.d(TAG, "SingPlayService " + this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate " + this);

        HandlerThread thread = new HandlerThread(SingPlayService.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper, this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SingPlayService.class.getName());
        // Without reference counting, a single release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        audioManager.abandonAudioFocus(focusListener);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        handler.removeCallbacksAndMessages(null);
        looper.quit();
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 1: {
                // audio focus change, nothing to do
                break;
            }
            case 0: {
                // ensure it is released
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                break;
            }
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage never
        // runs.
        return true;
    }

    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Passes the focus change as arg1 of message 1 to the background thread.
            handler.obtainMessage(1, focusChange, 0).sendToTarget();
        }
    };

    public final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    };

    /**
     * Holds the service instance directly, which works only for clients in the same process that
     * cast the binder back.
     */
    public static class LocalBinder extends Binder {

        public final SingPlayService service;

        public LocalBinder(SingPlayService service) {
            this.service = service;
        }

        public SingPlayService getService() {
            return this.service;
        }
    }
}
