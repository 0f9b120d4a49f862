// Plain stand-in for the video editor engine.
package app.mediainfo.preview;

import android.graphics.Bitmap;

public interface ThumbnailSource {
    Bitmap getBitmap(int rotate, int thumbnailTime, boolean vFlip, boolean hFlip);

    int[] getThumbnailTimes();
}
