// Stand-in helper for the device's MP3 decoder (MediaCodec, nexsound): decodes a whole MP3 file to
// interleaved 16-bit PCM with jump3r's port of LAME's decoder.
package stubs.shadows;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

final class Mp3Pcm {
    final int rate;
    final int channels;
    final byte[] pcm;

    /** An ID3v2 tag or an MPEG audio frame header at the start. */
    static boolean isMp3(byte[] head) {
        return head[0] == 'I' && head[1] == 'D' && head[2] == '3'
                || (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0;
    }

    Mp3Pcm(String path) throws IOException {
        byte[] f = Files.readAllBytes(Paths.get(path));
        int start = 0;
        if (f.length > 10 && f[0] == 'I' && f[1] == 'D' && f[2] == '3') {
            start = 10 + ((f[6] & 0x7f) << 21 | (f[7] & 0x7f) << 14 | (f[8] & 0x7f) << 7 | (f[9] & 0x7f));
        }
        byte[] in = Arrays.copyOfRange(f, Math.min(start, f.length), f.length);
        Common common = new Common();
        Interface intf = new Interface();
        MPGLib mpg = new MPGLib();
        intf.setModules(new VBRTag(), common);
        mpg.setModules(intf, common);
        MPGLib.mpstr_tag decoder = mpg.hip_decode_init();
        MP3Data info = new MP3Data();
        short[] l = new short[1152];
        short[] r = new short[1152];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fed a piece at a time, as LAME's own front end does: each call hands back one frame, 0 when it needs more
        // input (also after a Xing/Info header frame, which holds no audio), -1 on an error.
        for (int pos = 0; pos < in.length; pos += 4096) {
            byte[] piece = Arrays.copyOfRange(in, pos, Math.min(pos + 4096, in.length));
            int n = mpg.hip_decode1_headers(decoder, piece, piece.length, l, r, info);
            while (n > 0) {
                for (int i = 0; i < n; i++) {
                    out.write(l[i]);
                    out.write(l[i] >> 8);
                    if (info.stereo == 2) {
                        out.write(r[i]);
                        out.write(r[i] >> 8);
                    }
                }
                n = mpg.hip_decode1_headers(decoder, piece, 0, l, r, info);
            }
            if (n < 0) break;
        }
        if (!info.header_parsed) throw new IOException("not an MP3 stream: " + path);
        rate = info.samplerate;
        channels = info.stereo;
        pcm = out.toByteArray();
    }
}
