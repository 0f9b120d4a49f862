// Plain stand-in for the video editor engine.
package app.mediainfo.preview;

import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.io.IOException;

public class ThumbnailGenerator {
    public static void writeThumbnail(byte[] data, int timeMS, int width, int height, int bitDepth, int index, int count,
                                      ThumbnailOutput output) throws IOException {
    }

    /** Null when done, else the error. */
    public static Task.TaskError generate(File file, int count, Object params) {
        return null;
    }
}
