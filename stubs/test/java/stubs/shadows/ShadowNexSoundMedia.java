// Stand-in for the nexsound native library behind NexSoundMedia. It opens 16-bit WAV/PCM files and
// plays them as a clock on the main Looper (progress callbacks, no sound, no DSP: speed moves the
// clock, the other settings are kept as state). It records the microphone through AudioRecord, and
// mixes a take (song + voice) or decodes a WAV song offline, one chunk per main-Looper message.
package stubs.shadows;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanlaza.lib.nexsoundsdk.NexSoundMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@Implements(NexSoundMedia.class)
public class ShadowNexSoundMedia {
    static final int TICK_MS = 20;
    static final int CHUNK = 1024;
    private static long handles;

    @RealObject
    private NexSoundMedia real;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private Wav song;
    private Wav voice;
    private int fs = 48000;
    private double posMs;
    private long lastTick;
    private boolean playing;
    private boolean mixing;
    private boolean decoding;
    private AudioRecord mic;
    private double micDue;
    private int peak;

    // Settings as last set.
    public float speed = 1f;
    public int pitch;
    public int reverb;
    public int songVolume = 100;
    public int voiceVolume = 100;
    public int startMs;
    public int delayMs;
    public int systemIndex;
    public int deviceId;
    public boolean vocalRemoved;
    public boolean monitor;
    public String json;

    /**
     * Under Robolectric this empty body stands in for the static initializer of NexSoundMedia, so
     * none of that class's own static setup runs in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long CreateNexSoundMedia(String libdir) {
        return ++handles;
    }

    @Implementation
    protected long DestroyNexSoundMedia(long h) {
        return 0;
    }

    @Implementation
    protected boolean SetOptimalMonitorInfo(long h, int fs, int frames) {
        this.fs = fs;
        return true;
    }

    @Implementation
    protected boolean Release(long h) {
        closeMic();
        playing = mixing = decoding = false;
        handler.removeCallbacks(tick);
        song = voice = null;
        return true;
    }

    @Implementation
    protected boolean OpenAudio(long h, String path) {
        song = open(path);
        return song != null;
    }

    @Implementation
    protected boolean OpenSongNRecording(long h, String songPath, String voicePath) {
        song = open(songPath);
        voice = open(voicePath);
        return song != null && voice != null;
    }

    @Implementation
    protected int GetDuration(long h) {
        return song == null ? 0 : song.durationMs();
    }

    @Implementation
    protected boolean Play(long h, int startPos) {
        if (song == null) return false;
        advance();
        posMs = startPos;
        playing = true;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        return true;
    }

    @Implementation
    protected boolean Pause(long h) {
        advance();
        playing = false;
        return true;
    }

    @Implementation
    protected boolean Stop(long h) {
        advance();
        playing = false;
        posMs = 0;
        return true;
    }

    @Implementation
    protected boolean Seek(long h, int pos) {
        advance();
        posMs = Math.max(0, Math.min(pos, GetDuration(h)));
        return true;
    }

    @Implementation
    protected boolean SetPitch(long h, int pitch) {
        this.pitch = pitch;
        return true;
    }

    @Implementation
    protected boolean SetSpeed(long h, float speed) {
        this.speed = speed;
        return true;
    }

    @Implementation
    protected boolean RemoveVocal(long h, boolean remove) {
        vocalRemoved = remove;
        return true;
    }

    @Implementation
    protected boolean SetVolume(long h, int channel, int volume) {
        if (channel == 0) songVolume = volume;
        else voiceVolume = volume;
        return true;
    }

    @Implementation
    protected boolean SetReverb(long h, int level) {
        reverb = level;
        return true;
    }

    @Implementation
    protected boolean SetDelay(long h, int ms) {
        delayMs = ms;
        return true;
    }

    /** Called as (take start in the song, recording delay), both in ms. */
    @Implementation
    protected boolean SetRecordedInfo(long h, int startMs, int delayMs) {
        this.startMs = startMs;
        this.delayMs = delayMs;
        return true;
    }

    @Implementation
    protected boolean SetJson(long h, int id, String json) {
        this.json = json;
        return true;
    }

    @Implementation
    protected boolean MonitorOn(long h, boolean on) {
        monitor = on;
        return true;
    }

    @Implementation
    protected boolean SetRecordingSystemIndex(long h, int index) {
        systemIndex = index;
        return true;
    }

    @Implementation
    protected boolean SetRecordingDeviceId(long h, int id) {
        deviceId = id;
        return true;
    }

    @Implementation
    protected boolean IsAAudioSupported(long h) {
        return false;
    }

    /** Mono 16-bit at the engine rate; announced as (rate, channels, bits, frames per buffer, song rate). */
    @Implementation
    protected boolean StartRecording(long h, int startPos) {
        if (song == null || mic != null) return false;
        advance();
        mic = new AudioRecord(MediaRecorder.AudioSource.MIC, fs, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, fs * 2);
        mic.startRecording();
        micDue = 0;
        peak = 0;
        real.onRecordingInitialize(fs, 1, 16, fs * TICK_MS / 1000, song.rate);
        return Play(h, startPos);
    }

    /** Ends the take with onBufferRecordingDone(peak amplitude). */
    @Implementation
    protected boolean StopVoiceRecording(long h) {
        if (mic == null) return false;
        advance();
        playing = false;
        closeMic();
        handler.removeCallbacks(tick);
        real.onBufferRecordingDone(peak);
        return true;
    }

    /** Renders the whole song with the voice placed at startMs - delayMs, as stereo 16-bit. */
    @Implementation
    protected boolean StartMixing(long h) {
        if (song == null || voice == null) return false;
        short[] s;
        short[] v;
        try {
            s = song.samples();
            v = voice.samples();
        } catch (IOException e) {
            return false;
        }
        mixing = true;
        real.onMixingInitialize();
        handler.post(() -> mix(s, v, 0));
        return true;
    }

    @Implementation
    protected boolean StopMixing(long h) {
        mixing = false;
        return true;
    }

    /** Hands the WAV's PCM on like the MediaCodec decoder: buffers, then onBufferRecordingDone(0). */
    @Implementation
    protected boolean StartDecodingAudio(long h, String path) {
        Wav w = open(path);
        byte[] d;
        try {
            if (w == null || !w.riff) return false;
            d = w.data();
        } catch (IOException e) {
            return false;
        }
        decoding = true;
        real.onRecordingInitialize(w.rate, w.channels, 16, CHUNK, fs);
        handler.post(() -> decode(w, d, 0));
        return true;
    }

    @Implementation
    protected boolean StopDecodingAudio(long h) {
        decoding = false;
        return true;
    }

    private static Wav open(String path) {
        try {
            return new Wav(path);
        } catch (IOException e) {
            return null;
        }
    }

    private void tick() {
        boolean wasPlaying = playing;
        advance();
        if (wasPlaying) real.onProgress((int) posMs);
        if (playing || mic != null) handler.postDelayed(tick, TICK_MS);
    }

    /** Moves the clock to now: the play position, and the microphone read for the time passed. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastTick;
        lastTick = now;
        if (playing) {
            posMs = Math.min(posMs + elapsed * speed, song.durationMs());
            playing = posMs < song.durationMs();
        }
        if (mic != null) {
            micDue += elapsed * fs / 1000.0;
            byte[] buf = new byte[2 * (int) micDue];
            micDue -= buf.length / 2;
            int len = mic.read(buf, 0, buf.length);
            for (int i = 0; i + 1 < len; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xff) | buf[i + 1] << 8)));
            }
            if (len > 0) real.onBufferRecording(buf, len);
        }
    }

    private void closeMic() {
        if (mic != null) {
            mic.stop();
            mic.release();
            mic = null;
        }
    }

    private void mix(short[] s, short[] v, int frame) {
        if (!mixing) return;
        int n = Math.min(CHUNK, song.frames() - frame);
        if (n <= 0) {
            mixing = false;
            real.onBufferMixingDone();
            return;
        }
        short[] l = new short[n];
        short[] r = new short[n];
        ByteBuffer out = ByteBuffer.allocate(n * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) {
            long f = frame + i;
            long vf = Math.floorDiv((f * 1000 - (long) (startMs - delayMs) * song.rate) * voice.rate, 1000L * song.rate);
            int vs = voice.at(v, vf, 0) * voiceVolume / 100;
            l[i] = clip(song.at(s, f, 0) * songVolume / 100 + vs);
            r[i] = clip(song.at(s, f, 1) * songVolume / 100 + vs);
            out.putShort(l[i]).putShort(r[i]);
        }
        real.onBufferMixing(out.array(), n * 4, l, r, n);
        real.onProgressMixing((int) ((frame + n) * 100L / song.frames()));
        handler.post(() -> mix(s, v, frame + n));
    }

    private void decode(Wav w, byte[] d, int pos) {
        if (!decoding) return;
        int n = Math.min(CHUNK * 2 * w.channels, d.length - pos);
        if (n <= 0) {
            decoding = false;
            real.onBufferRecordingDone(0);
            return;
        }
        real.onBufferRecording(Arrays.copyOfRange(d, pos, pos + n), n);
        real.onProgressRecording((int) ((pos + n) * 1000L / (2L * w.channels * w.rate)));
        handler.post(() -> decode(w, d, pos + n));
    }

    private static short clip(int x) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, x));
    }
}
