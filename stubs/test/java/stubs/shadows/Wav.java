// Stand-in helper for the native sound libraries (nexsound, nexmkaraoke_android): reads 16-bit PCM
// from a WAV file, from an MP3 file (decoded by jump3r), or from a headerless file taken as 48 kHz stereo.
package stubs.shadows;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class Wav {
    int rate = 48000;
    int channels = 2;
    boolean riff;
    boolean mp3;
    private final String path;
    private byte[] pcm;
    private long offset;
    private long bytes;

    Wav(String path) throws IOException {
        this.path = path;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] b = new byte[12];
            if (f.length() >= 12) f.readFully(b);
            riff = text(b, 0).equals("RIFF") && text(b, 8).equals("WAVE");
            mp3 = !riff && Mp3Pcm.isMp3(b);
            if (mp3) {
                Mp3Pcm decoded = new Mp3Pcm(path);
                rate = decoded.rate;
                channels = decoded.channels;
                pcm = decoded.pcm;
                bytes = pcm.length;
                return;
            }
            for (long p = 12; riff && p + 8 <= f.length(); ) {
                f.seek(p);
                f.readFully(b, 0, 8);
                String id = text(b, 0);
                long size = le(b).getInt(4) & 0xffffffffL;
                if (id.equals("fmt ")) {
                    f.readFully(b, 0, 8);
                    channels = le(b).getShort(2);
                    rate = le(b).getInt(4);
                } else if (id.equals("data")) {
                    offset = p + 8;
                    break;
                }
                p += 8 + size + (size & 1);
            }
            // The data runs to the end of the file: the app's own WAVs may carry a stale size.
            bytes = f.length() - offset;
        }
    }

    int frames() {
        return (int) (bytes / (2L * channels));
    }

    int durationMs() {
        return (int) (frames() * 1000L / rate);
    }

    byte[] data() throws IOException {
        if (pcm != null) return pcm;
        byte[] d = new byte[frames() * 2 * channels];
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            f.seek(offset);
            f.readFully(d);
        }
        return d;
    }

    short[] samples() throws IOException {
        byte[] d = data();
        short[] s = new short[d.length / 2];
        le(d).asShortBuffer().get(s);
        return s;
    }

    /** Sample of channel c (the last one when the file has fewer) at frame f; 0 outside the file. */
    short at(short[] s, long f, int c) {
        long k = f * channels + Math.min(c, channels - 1);
        return f >= 0 && k < s.length ? s[(int) k] : 0;
    }

    private static String text(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}
