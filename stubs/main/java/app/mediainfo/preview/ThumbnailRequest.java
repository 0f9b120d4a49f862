// Plain stand-in for the video editor engine.
package app.mediainfo.preview;

import java.io.File;

public class ThumbnailRequest {
    public int count;
    public File file;
    public Object params;
}
