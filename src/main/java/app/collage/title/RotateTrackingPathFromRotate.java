/*
 * Implements MoveTrackingPath with a constant zero translation, and the Rotate passed to the
 * constructor is not kept.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexAnimate;

public class RotateTrackingPathFromRotate implements nexAnimate.MoveTrackingPath {
    public RotateTrackingPathFromRotate(nexAnimate.Rotate rotate) {

    }

    @Override
    public float getTranslatePosition(int curTime, float position) {
        return 0;
    }
}
