// Stand-in for the nexsound native resampler behind NexSound: sample-rate conversion of
// interleaved 16-bit PCM by linear interpolation, carried on across Process calls.
package stubs.shadows;

import com.lanlaza.lib.nexsoundsdk.NexSound;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

@Implements(NexSound.class)
public class ShadowNexSound {
    private int inRate = 48000;
    private int outRate = 48000;
    private int channels = 2;
    private int outFrames;
    /** Input position of the next output frame; -1..0 lies between the last call's last frame and this call's first. */
    private double t;
    private short[] last;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long CreateNexSound(String libName) {
        return 1;
    }

    @Implementation
    protected int GetProcessorTag(long h, String tag) {
        return 0;
    }

    /** Called as (tag, channels, input rate, bits, frames, 0) by AudioFileCreator. */
    @Implementation
    protected int Initialize(long h, int tag, short channels, int inRate, short bits, short frames, short quality) {
        this.channels = channels;
        this.inRate = inRate;
        return 0;
    }

    /** Called as (input rate, output rate, channels, frames, bits, type) by AudioFileCreator. */
    @Implementation
    protected int SetResampler(long h, int inRate, int outRate, int channels, int frames, int bits, int type) {
        this.inRate = inRate;
        this.outRate = outRate;
        this.channels = channels;
        t = 0;
        last = null;
        return 0;
    }

    /** Resamples n input frames from in into out; GetResamplerOutFrameSize tells how many came out. */
    @Implementation
    protected int Process(long h, int track, byte[] in, byte[] out, int n) {
        ShortBuffer src = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShortBuffer dst = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        double step = (double) inRate / outRate;
        outFrames = 0;
        for (; t < n - 1 && dst.remaining() >= channels; t += step, outFrames++) {
            int i = (int) Math.floor(t);
            for (int c = 0; c < channels; c++) {
                double a = i < 0 ? last[c] : src.get(i * channels + c);
                double b = src.get((i + 1) * channels + c);
                dst.put((short) Math.round(a + (b - a) * (t - i)));
            }
        }
        if (n > 0) {
            t -= n;
            last = new short[channels];
            src.position((n - 1) * channels);
            src.get(last);
        }
        return 0;
    }

    @Implementation
    protected int GetResamplerOutFrameSize(long h) {
        return outFrames;
    }
}
