/*
 * Plays one song at a time through a MediaPlayer held by a process-wide instance, and keeps audio
 * focus, an unplug receiver, a notification and a bound SingPlayService in step with it. play
 * prepares asynchronously. onPrepared, focus changes and resumes all go through applyPlayState,
 * which either starts at the saved position or seeks there and lets onSeekComplete start.
 * resumeAfterFocus records that playback should begin once focus allows. setState reports each
 * change to listeners and, for playing and paused, refreshes an album-art notification; dismissing
 * that notification stops playback.
 */
package com.lanlaza.app.singplay.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.util.Logger;
import app.audio.decode.BitmapUtils;
import app.consent.AlbumArtLoader;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.model.SongItem;

import java.util.ArrayList;
import java.util.List;

public class Playback extends BroadcastReceiver implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    public static final String TAG = Playback.class.getSimpleName();
    public static Playback instance = null;

    public interface Listener {
        void onCompleted();
        void onStateChanged(int state);
        void onError(String error);
    }

    public final Context context;
    public final AudioManager audioManager;
    public NotificationManagerCompat notificationManager;

    public SingPlayService service;
    public List<Listener> listeners;

    public MediaPlayer mediaPlayer;
    /**
     * Holds a PlaybackStateCompat STATE_* value; starts at 0, which is STATE_NONE.
     */
    public int playbackState;

    // These fields represent the current state of AUDIO FOCUS
    // (0: no focus, 1: no focus but may duck, 2: focused)
    public int audioFocusState;
    /**
     * Set by play and by a full focus loss during playback, and cleared by applyPlayState once
     * focus is held. While it is set, isPlaying reports true even before the player starts.
     */
    public boolean resumeAfterFocus;

    /**
     * Millisecond position to resume from: reset to 0 for a new song, and saved by pause and by
     * seek completion.
     */
    public volatile int position;
    public volatile SongItem currentSong;

    public boolean bound;
    public boolean deleteReceiverRegistered;
    public volatile boolean noisyReceiverRegistered;

    /**
     * Only the first caller's context is used; later calls return the existing instance.
     */
    public static Playback getInstance(Context context) {
        if (instance == null) {
            instance = new Playback(context);
        }
        return instance;
    }

    public Playback(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.notificationManager.cancelAll();
        // bind this service here
        bound = this.context.bindService(new Intent(this.context, SingPlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void finalize() throws Throwable {
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        super.finalize();
    }

    public SongItem getCurrentSong() {
        return currentSong;
    }
    public int getState() {
        return playbackState;
    }
    /**
     * True while a start is pending through resumeAfterFocus, e.g. during preparation; otherwise
     * whatever the player reports.
     */
    public boolean isPlaying() {
        boolean playing = resumeAfterFocus;
        if (!playing && mediaPlayer != null) {
            playing = mediaPlayer.isPlaying();
        }
        return playing;
    }

    /**
     * Marks playback as wanted, binds, requests focus and listens for unplugging before choosing a
     * path. A song that differs by equals resets position to 0. Resuming the same paused song
     * reuses the player through applyPlayState. Otherwise the player is reset or created, given
     * the path and prepared asynchronously, and reports BUFFERING until onPrepared.
     */
    public void play(SongItem song) {
        if (song == null) return;

        resumeAfterFocus = true;
        bindService();
        requestAudioFocus();
        registerNoisyReceiver();

        boolean changed = !song.equals(currentSong);
        if (changed) {
            position = 0;
            currentSong = song;
        }
        if (playbackState == PlaybackStateCompat.STATE_PAUSED && !changed && mediaPlayer != null) {
            applyPlayState();
        }
        else {
            try {
                // Setup new one //
                prepareMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(song.getPath());
                mediaPlayer.prepareAsync();

                setState(PlaybackStateCompat.STATE_BUFFERING);
            } catch (Exception e) {
                e.printStackTrace();
                // A setup failure leaves the state unchanged and gives each listener, last added
                // first, the exception message.
                int i = listeners == null ? 0 : listeners.size();
                while (--i >= 0) {
                    listeners.get(i).onError(e.getMessage());
                }
            }
        }
    }

    /**
     * Saves the position for a later resume. PAUSED is reported even when the player was not
     * playing, e.g. while buffering; a song still preparing then does not start once prepared.
     */
    public void pause() {
        if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
            if (playbackState == PlaybackStateCompat.STATE_BUFFERING) resumeAfterFocus = false;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                position = mediaPlayer.getCurrentPosition();
            }

            // If we are pausing, we are not playing
            if (service != null) {
                service.stopForeground(true);
            }

            // Focus is given back only when leaving a playing or buffering state.
            abandonAudioFocus();
        }
        setState(PlaybackStateCompat.STATE_PAUSED);
        unregisterNoisyReceiver();
    }

    public void stop() {
        release(true);
    }

    /**
     * With notifyStopped false the listeners are not told. Either way the position, notification,
     * focus, unplug receiver, player and service binding are all released, so the next play starts
     * from scratch.
     */
    public void release(boolean notifyStopped) {
        if (notifyStopped) setState(PlaybackStateCompat.STATE_STOPPED);

        position = 0;
        cancelNotification();
        abandonAudioFocus();
        unregisterNoisyReceiver();

        if (mediaPlayer != null) {
            // The field is cleared after release, so prepareMediaPlayer creates a new player next
            // time.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (service != null) {
            service.stopForeground(true);
        }

        unbindService();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocusState = 2;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioFocusState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        ? 1 : 0;
                if (playbackState == PlaybackStateCompat.STATE_PLAYING && audioFocusState == 0) {
                    resumeAfterFocus = true;
                }
                break;

            default:
                Logger.error(TAG, "onAudioFocusChange ignoring unsupported focusChange: " + focusChange);
                break;
        }

        applyPlayState();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listeners != null) {
            int i = listeners.size();
            while (--i >= 0) {
                listeners.get(i).onCompleted();
            }
        }

        stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        applyPlayState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.lanlaza.app.singplay.notification.DELETE":
                stop();
                break;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        position = mp.getCurrentPosition();
        if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
            mediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Null is ignored, the list is created on first use, and a listener added twice is called
     * twice.
     */
    public void addListener(Listener listener) {
        if (listener == null) return;

        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }
    public void removeListener(Listener listener) {
        if (listener == null || listeners == null) return;
        listeners.remove(listener);
    }

    /**
     * Without focus (0), a playing song is paused. With focus or ducking allowed and a pending
     * resume, a stopped player starts directly when it is already at position, or seeks there and
     * reports BUFFERING until onSeekComplete. The pending flag is cleared either way, even when
     * there is no player.
     */
    public final void applyPlayState() {
        if (audioFocusState == 0) {
            // If we don't have audio focus and can't duck, we have to pause,
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                pause();
            }
        } else {  // we have audio focus:
            if (resumeAfterFocus) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    if (position == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        setState(PlaybackStateCompat.STATE_PLAYING);
                    } else {
                        mediaPlayer.seekTo(position);
                        setState(PlaybackStateCompat.STATE_BUFFERING);
                    }
                }
                resumeAfterFocus = false;
            }
        }
    }

    public final void setState(int state) {
        // The state is stored even before the first addListener; listeners added later read it
        // with getState.
        if (playbackState != state) {
            playbackState = state;
            int i = listeners == null ? 0 : listeners.size();
            while (--i >= 0) {
                listeners.get(i).onStateChanged(playbackState);
            }

            switch (state) {
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_PAUSED:
                    loadAlbumArt();
                    break;
            }
        }
    }

    /**
     * Returns null when there is no current song. The content intent opens MainActivity, and the
     * delete intent sends the dismissal action to this package only. Request codes 0 and 1 keep
     * the two pending intents apart, and FLAG_CANCEL_CURRENT replaces older ones.
     */
    public final Notification createNotification(Bitmap bmp) {
        if (currentSong == null) return null;

        Context appContext = context.getApplicationContext();
        Intent launcher = new Intent(appContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(appContext, 0, launcher, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(appContext, 1, new Intent("com.lanlaza.app.singplay.notification.DELETE").setPackage(appContext.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        builder.setSmallIcon(R.drawable.notification);
        builder.setLargeIcon(BitmapUtils.cropToCircle(bmp));
        builder.setContentTitle(currentSong.getTitle());
        builder.setContentText(currentSong.getArtist());
        builder.setShowWhen(false);
        builder.setContentIntent(intent);
        builder.setDeleteIntent(deleteIntent);
        return builder.build();
    }

    public final void cancelNotification() {
        // The dismissal receiver is unregistered before notification 1, the id loadAlbumArt posts
        // under, is removed.
        if (deleteReceiverRegistered) {
            context.unregisterReceiver(this);
            deleteReceiverRegistered = false;
        }

        try {
            notificationManager.cancel(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void bindService() {
        if (bound) return;
        try {
            bound = context.bindService(new Intent(context, SingPlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void unbindService() {
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Loads the art asynchronously; when the bitmap arrives, the dismissal receiver is registered
     * once and notification 1 is posted or replaced.
     */
    public final void loadAlbumArt() {
        if (currentSong == null) return;
        AlbumArtLoader.getInstance(context).loadAlbumBitmap(currentSong.getPath(), currentSong.getAlbumId(), new AlbumArtLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap resource) {
                Notification notification = createNotification(resource);
                if (notification != null) {
                    if (!deleteReceiverRegistered) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.lanlaza.app.singplay.notification.DELETE");
                        context.registerReceiver(Playback.this, filter);
                        deleteReceiverRegistered = true;
                    }
                    notificationManager.notify(1, notification);
                }
            }
        });
    }

    public final void requestAudioFocus() {
        // On refusal the state is left as it was; while it is 0, applyPlayState does not start
        // playback and resumeAfterFocus stays set.
        if (audioFocusState == 2) return;
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 2;
        }
    }
    public final void abandonAudioFocus() {
        if (audioFocusState == 2) {
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = 0;
            }
        }
    }

    /**
     * A new player gets a partial wake lock mode and this object as its prepared, completion, seek
     * and error listener. An existing one is reset so it can take a new data source.
     */
    public final void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
    }
    public final void registerNoisyReceiver() {
        // The flag keeps the receiver from being registered or unregistered twice.
        if (!noisyReceiverRegistered) {
            context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyReceiverRegistered = true;
        }
    }
    public final void unregisterNoisyReceiver() {
        if (noisyReceiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiverRegistered = false;
        }
    }
    /**
     * Pauses on the unplug broadcast only while playing or about to play.
     */
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // headphones unplugged
                if (isPlaying()) pause();
            }
        }
    };

    /**
     * The binder is cast to the local binder type, so the service must run in this process;
     * service is used only to leave the foreground.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((SingPlayService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
}
