// Stand-in for the device's AAC encoder behind MediaCodec ("audio/mp4a-latm"), which Robolectric only passes
// through: it encodes the 16-bit PCM it is given through LameEncoder (jump3r) and hands out MP3 frames, which
// ShadowMediaMuxer puts into the MP4. Other codecs stay Robolectric's.
package stubs.shadows;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.lanlaza.mp3.mp3encoder.LameEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

@Implements(MediaCodec.class)
public class ShadowMediaCodec extends org.robolectric.shadows.ShadowMediaCodec {

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (encoder && MediaFormat.MIMETYPE_AUDIO_AAC.equals(name)) {
            addEncoder(name, new CodecConfig(16 * 1024, 64 * 1024, new Mp3Codec()));
        }
        super.__constructor__(name, nameIsType, encoder);
    }

    private static class Mp3Codec implements CodecConfig.Codec {
        private int channels;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            LameEncoder.init(rate, channels, rate, format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000, 7);
        }

        /** One input buffer of interleaved PCM in, the MP3 bytes it completes out; the empty end-of-stream buffer flushes. */
        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte[] mp3 = new byte[out.remaining()];
            int len;
            if (!in.hasRemaining()) {
                len = LameEncoder.flush(mp3);
                LameEncoder.close();
            } else {
                ShortBuffer pcm = in.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                int n = pcm.remaining() / channels;
                short[] l = new short[n];
                short[] r = new short[n];
                for (int i = 0; i < n; i++) {
                    l[i] = pcm.get(i * channels);
                    r[i] = pcm.get(i * channels + channels - 1);
                }
                len = LameEncoder.encode(l, r, n, mp3);
            }
            out.put(mp3, 0, Math.max(len, 0));
        }
    }
}
