// Stand-in for the lame native library behind LameEncoder: hands each call on to jump3r, the Java
// port of LAME (one encoder at a time, as the native side keeps).
package stubs.shadows;

import com.lanlaza.mp3.mp3encoder.LameEncoder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(LameEncoder.class)
public class ShadowLameEncoder {
    private static Lame lame;
    private static LameGlobalFlags gfp;
    private static ID3Tag id3;
    private static VBRTag vbr;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Called as (input rate, channels, output rate, bitrate kbps, quality) by Mp3Encoder. */
    @Implementation
    protected static void init(int inRate, int channels, int outRate, int bitrate, int quality) {
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        Version ver = new Version();
        MPGLib mpg = new MPGLib();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        Interface intf = new Interface();
        Common common = new Common();
        vbr = new VBRTag();
        id3 = new ID3Tag();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        gfp = lame.lame_init();
        gfp.num_channels = channels;
        gfp.in_samplerate = inRate;
        gfp.out_samplerate = outRate;
        gfp.brate = bitrate;
        gfp.quality = quality;
        id3.id3tag_init(gfp);
        id3.id3tag_add_v2(gfp);
        // The tags are fetched by the caller (getid3v2tag / getid3v1tag), not written into the stream.
        gfp.write_id3tag_automatic = false;
        lame.lame_init_params(gfp);
    }

    /** Called as (title, artist, album art file, "", album, year, track, genre) by Mp3Encoder. */
    @Implementation
    protected static void setproperty(String title, String artist, String albumArt, String unused,
                                      String album, String year, String track, String genre) {
        id3.id3tag_set_title(gfp, title);
        id3.id3tag_set_artist(gfp, artist);
        id3.id3tag_set_album(gfp, album);
        id3.id3tag_set_year(gfp, year);
        try {
            if (!track.isEmpty()) id3.id3tag_set_track(gfp, track);
        } catch (NumberFormatException e) {
            // LAME reads a non-numeric track as none; jump3r throws instead.
        }
        if (!genre.isEmpty()) id3.id3tag_set_genre(gfp, genre);
        if (new File(albumArt).isFile()) {
            try {
                byte[] image = Files.readAllBytes(new File(albumArt).toPath());
                if (!id3.id3tag_set_albumart(gfp, image, image.length)) {
                    // jump3r's PNG check compares a signed byte with 0x89 and never matches: set as LAME does.
                    Object spec = gfp.internal_flags.tag_spec;
                    ReflectionHelpers.setField(spec, "albumart", image);
                    ReflectionHelpers.setField(spec, "albumart_size", image.length);
                    ReflectionHelpers.setField(spec, "albumart_mimetype", ReflectionHelpers.getStaticField(
                            Class.forName("de.sciss.jump3r.mp3.ID3Tag$MimeType"), "MIMETYPE_PNG"));
                    ReflectionHelpers.setField(spec, "flags", (int) ReflectionHelpers.getField(spec, "flags") | 1);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implementation
    protected static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            l[i] = left[i] << 16;
            r[i] = right[i] << 16;
        }
        return lame.lame_encode_buffer_int(gfp, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    @Implementation
    protected static int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(gfp, mp3buf, 0, mp3buf.length);
    }

    @Implementation
    protected static void close() {
        lame.lame_close(gfp);
    }

    @Implementation
    protected static int getid3v1tag(byte[] buf, int size) {
        return id3.lame_get_id3v1_tag(gfp, buf, size);
    }

    @Implementation
    protected static int getid3v2tag(byte[] buf, int size) {
        return id3.lame_get_id3v2_tag(gfp, buf, size);
    }

    @Implementation
    protected static int getlametagframe(byte[] buf, int size) {
        // The size argument is not passed on here, so nothing checks buf against it, whereas
        // LAME's lame_get_lametag_frame takes the buffer size and writes nothing when the frame
        // does not fit.
        return vbr.getLameTagFrame(gfp, buf);
    }
}
