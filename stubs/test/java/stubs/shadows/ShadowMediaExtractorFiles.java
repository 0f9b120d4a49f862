// Stand-in for the device's media extractor over song files: before a file is opened by path, its
// audio is registered with Robolectric's extractor as one track of 16-bit PCM (a WAV's data, an MP3
// decoded by jump3r), which Robolectric's pass-through codec then hands on as decoded PCM.
package stubs.shadows;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaExtractor.class)
public class ShadowMediaExtractorFiles extends ShadowMediaExtractor {
    /** Registered files and the length and time they had then. */
    private static final Map<String, String> registered = new HashMap<>();

    @Implementation
    @Override
    protected void setDataSource(String path) {
        register(path);
        super.setDataSource(path);
    }

    private static synchronized void register(String path) {
        File file = new File(path);
        String stamp = file.length() + "@" + file.lastModified();
        if (stamp.equals(registered.get(path))) return;
        if (registered.containsKey(path)) {
            // A rewritten file: Robolectric keeps tracks per source, so all are registered again.
            reset();
        }
        try {
            Wav wav = new Wav(path);
            if (!wav.riff && !wav.mp3) return;
            MediaFormat format = MediaFormat.createAudioFormat(wav.mp3 ? MediaFormat.MIMETYPE_AUDIO_MPEG
                    : MediaFormat.MIMETYPE_AUDIO_RAW, wav.rate, wav.channels);
            format.setLong(MediaFormat.KEY_DURATION, wav.frames() * 1000000L / wav.rate);
            addTrack(DataSource.toDataSource(path), format, wav.data());
            registered.put(path, stamp);
        } catch (IOException e) {
            // Not a readable audio file: it has no tracks, as on a device.
        }
    }

    @Resetter
    public static synchronized void reset() {
        registered.clear();
        ShadowMediaExtractor.reset();
    }
}
