// Stand-in for the nexmkaraoke_android native library behind NexMediaPlayer, auto sync only: it
// plays a click, records the microphone, and takes the click's onset in the input as the delay.
package stubs.shadows;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.lanlaza.app.nexmkaraokeengine.NexMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NexMediaPlayer.class)
public class ShadowNexMediaPlayer {
    /** Measured delay in 10 ms units; 0 while none was found. */
    private int delay;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void NxMobileSetup(Object weakReference) {
    }

    @Implementation
    protected void NxMobileFinalize() {
    }

    /** Called as (engine 0, sample rate, frames per buffer); measures before it returns. */
    @Implementation
    protected int NxMobileKaraokeCalRecordingDelay(int engine, int sampleRate, int framesPerBuffer) {
        delay = 0;
        short[] click = new short[sampleRate / 100];
        for (int i = 0; i < click.length; i++) {
            click[i] = (short) (20000 * Math.sin(2 * Math.PI * 1000 * i / sampleRate));
        }
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, sampleRate * 2);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, click.length * 2, AudioTrack.MODE_STREAM);
        rec.startRecording();
        track.play();
        track.write(click, 0, click.length);
        short[] in = new short[sampleRate];
        int n = rec.read(in, 0, in.length);
        rec.stop();
        rec.release();
        track.stop();
        track.release();
        int peak = 0;
        for (int i = 0; i < n; i++) peak = Math.max(peak, Math.abs(in[i]));
        for (int i = 0; peak > 1000 && i < n; i++) {
            if (Math.abs(in[i]) >= peak / 2) {
                delay = Math.round(i * 100f / sampleRate);
                break;
            }
        }
        return 0;
    }

    @Implementation
    protected int NxMobileKaraokeGetDelay() {
        return delay;
    }
}
