/*
 * Serves single thumbnail frames cut from one strip bitmap. Frames sit side by side, each
 * frameWidth pixels wide and frameHeight tall, in the order of thumbnailTimes. A request picks the
 * frame whose time is nearest the asked time. It copies that frame into a new RGB_565 bitmap,
 * using canvas flips and rotations chosen by the rotation value.
 */
package app.mediainfo.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ThumbnailSet implements ThumbnailSource {
    public final Bitmap bitmap;
    public final int frameWidth;
    public final int frameHeight;
    public final int[] thumbnailTimes;
    public final int frameCount;

    public ThumbnailSet(Bitmap bitmap, int w, int h, int[] thumbnailTime) {
        this.bitmap = bitmap;
        this.frameWidth = w;
        this.frameHeight = h;
        this.thumbnailTimes = thumbnailTime;
        if (bitmap == null)
            throw new RuntimeException("bm is null");
        if (thumbnailTime == null)
            throw new RuntimeException("thumbnailTime is null");

        // The number of usable frames is capped by both the strip and the time list. A 1600-pixel
        // strip with frameWidth 160 holds 10 frames, and with 12 times frameCount is still 10. A
        // frameWidth of 0 throws ArithmeticException.
        frameCount = Math.min(bitmap.getWidth() / frameWidth, thumbnailTime.length);
    }

    @Override
    public Bitmap getBitmap(int rotate, int thumbnailTime, boolean vFlip, boolean hFlip) {
        return renderFrame(rotate, thumbnailTime, vFlip, hFlip);
    }

    @Override
    public int[] getThumbnailTimes() {
        return thumbnailTimes;
    }

    // Picks the frame closest to the given time and draws it with the requested rotation and flips
    public final Bitmap renderFrame(int rotation, int timing, boolean mirror, boolean reverse) {
        int idx = 0;
        int bestDt = 0;
        for (int i = 0; i < frameCount; i++) {
            int dt = Math.abs(thumbnailTimes[i] - timing);
            // Linear search for the smallest time difference, where ties keep the earlier frame
            // because the test is strict. For example, times 0, 1000, 2000 and timing 1400 give
            // differences 1400, 400, 600 and pick frame 1. With frameCount 0 the index stays 0.
            if (i == 0 || dt < bestDt) {
                idx = i;
                bestDt = dt;
            }
        }
        Rect src = new Rect(idx * frameWidth, 0, idx * frameWidth + frameWidth, frameHeight);
        if (rotation == 180) {
            Bitmap tb = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(tb);

            // Flips scale about the output centre, so the flipped frame still covers the bitmap.
            if (mirror && reverse)
                cv.scale(-1, -1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (mirror)
                cv.scale(-1, 1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (reverse)
                cv.scale(1, -1, tb.getWidth() / 2, tb.getHeight() / 2);

            cv.drawBitmap(bitmap, src, new Rect(0, 0, frameWidth, frameHeight), null);
            return tb;
        } else if (rotation == 0) {
            Bitmap tb = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(tb);

            if (mirror && reverse)
                cv.scale(-1, -1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (mirror)
                cv.scale(-1, 1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (reverse)
                cv.scale(1, -1, tb.getWidth() / 2, tb.getHeight() / 2);

            cv.rotate(180, frameWidth / 2, frameHeight / 2);
            cv.drawBitmap(bitmap, src, new Rect(0, 0, frameWidth, frameHeight), null);
            return tb;
        } else if (rotation == 90) {
            // For 90 and 270 the output is frameHeight wide and frameWidth tall. Here mirror and
            // reverse flip the opposite axes from the 0 and 180 branches.
            Bitmap tb = Bitmap.createBitmap(frameHeight, frameWidth, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(tb);

            if (mirror && reverse)
                cv.scale(-1, -1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (mirror)
                cv.scale(1, -1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (reverse)
                cv.scale(-1, 1, tb.getWidth() / 2, tb.getHeight() / 2);

            cv.rotate(90, 0, 0);
            // Rotating 90 degrees about the origin maps the rectangle from (0,-frameHeight) to
            // (frameWidth,0) onto the whole frameHeight by frameWidth output.
            cv.drawBitmap(bitmap, src, new Rect(0, -frameHeight, frameWidth, 0), null);
            return tb;
        } else if (rotation == 270) {
            Bitmap tb = Bitmap.createBitmap(frameHeight, frameWidth, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(tb);

            if (mirror && reverse)
                cv.scale(-1, -1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (mirror)
                cv.scale(1, -1, tb.getWidth() / 2, tb.getHeight() / 2);
            else if (reverse)
                cv.scale(-1, 1, tb.getWidth() / 2, tb.getHeight() / 2);

            cv.rotate(270, 0, 0);
            // Rotating 270 degrees about the origin likewise maps (-frameWidth,0) to
            // (0,frameHeight) onto the full output.
            cv.drawBitmap(bitmap, src, new Rect(-frameWidth, 0, 0, frameHeight), null);
            return tb;
        }

        return null;
    }
}
