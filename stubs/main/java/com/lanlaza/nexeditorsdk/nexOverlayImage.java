// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

public class nexOverlayImage {
    public interface runTimeMakeBitMap {
        Bitmap makeBitmap();

        int getBitmapID();

        boolean isAniMate();
    }
}
