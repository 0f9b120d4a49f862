// Plain stand-in for the video editor engine.
package app.collage.core.media.preview;

import android.graphics.Bitmap;

public interface DetailThumbnailCallback {
    void processThumbnail(Bitmap bm, int index, int totalCount, int timestamp);
}
