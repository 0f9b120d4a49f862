// Plain stand-in for the video editor engine.
package app.mediainfo.preview;

public interface ThumbnailOutput {
}
