// Stand-in for the device's MP4 muxer (MediaMuxer) of the exported audio: it collects the samples of its one
// track, MP3 frames from ShadowMediaCodec's encoder, and stop() writes them as an MP4 through isoparser's MP3 track.
package stubs.shadows;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(MediaMuxer.class)
public class ShadowMediaMuxer {
    private String path;
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();

    /** Opens the file as the device's muxer does, so a path that can't be written fails here. */
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        new FileOutputStream(path).close();
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        return 0;
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        byte[] b = new byte[info.size];
        data.get(b);
        samples.write(b, 0, b.length);
    }

    @Implementation
    protected void stop() {
        Movie movie = new Movie();
        try (FileOutputStream out = new FileOutputStream(path)) {
            movie.addTrack(new MP3TrackImpl(new MemoryDataSourceImpl(samples.toByteArray())));
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Failed to stop the muxer", e);
        }
    }

    @Implementation
    protected void release() {
    }
}
