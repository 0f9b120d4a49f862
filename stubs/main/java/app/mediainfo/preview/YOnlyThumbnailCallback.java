// Plain stand-in for the video editor engine.
package app.mediainfo.preview;

public interface YOnlyThumbnailCallback {
    void onYThumbnail(byte[] yarray, int index, int totalCount, int timestamp);
}
