// Stand-in for the device microphone under Robolectric: every AudioRecord reads the PCM of a WAV
// file (converted to the recorder's rate and channel count), then silence. The file plays on from
// where the last read stopped, across recorders.
package stubs.shadows;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Microphone {
    private static Wav wav;
    private static short[] pcm;
    private static double pos;

    private Microphone() {
    }

    /** From now on the microphone hears this 16-bit WAV from its start. */
    public static synchronized void useWav(File file) throws IOException {
        wav = new Wav(file.getPath());
        pcm = wav.samples();
        pos = 0;
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                short[] s = new short[len / 2];
                read(rec, s, 0, s.length);
                ByteBuffer.wrap(b, off, len).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(s);
                return s.length * 2;
            }

            @Override
            public int readInShortArray(short[] s, int off, int len, boolean blocking) {
                read(rec, s, off, len);
                return len;
            }
        });
    }

    /** From now on the microphone hears silence (Robolectric's default source). */
    public static void useSilence() {
        ShadowAudioRecord.clearSource();
    }

    private static synchronized void read(AudioRecord rec, short[] s, int off, int len) {
        int ch = rec.getChannelCount();
        for (int i = 0; i < len; i++) {
            s[off + i] = wav.at(pcm, (long) pos, i % ch);
            if (i % ch == ch - 1) pos += (double) wav.rate / rec.getSampleRate();
        }
    }
}
