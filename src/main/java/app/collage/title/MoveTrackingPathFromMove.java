/*
 * Implements MoveTrackingPath with a constant zero translation, and the Move passed to the
 * constructor is not kept.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexAnimate;

public class MoveTrackingPathFromMove implements nexAnimate.MoveTrackingPath {
    public MoveTrackingPathFromMove(nexAnimate.Move move) {

    }

    @Override
    public float getTranslatePosition(int curTime, float position) {
        return 0;
    }
}
