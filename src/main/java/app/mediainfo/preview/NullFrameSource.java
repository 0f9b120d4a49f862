/*
 * Supplies a ThumbnailSource with no frames: getBitmap and getThumbnailTimes both return null.
 * getInstance creates one shared instance the first time it is called and returns that same
 * instance afterwards.
 */
package app.mediainfo.preview;

import android.graphics.Bitmap;

/**
 * Empty frame source.  Always returns null.
 */

public class NullFrameSource implements ThumbnailSource {

    public static NullFrameSource instance = null;

    public static ThumbnailSource getInstance() {
        if (instance == null) {
            instance = new NullFrameSource();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(int rotate, int thumbnailTime, boolean vFlip, boolean hFlip) {
        return null;
    }

    @Override
    public int[] getThumbnailTimes() {
        return null;
    }
}
