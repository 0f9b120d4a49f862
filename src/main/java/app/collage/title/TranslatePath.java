/*
 * Supplies a linear move path for an overlay title, interpolating between a start and an end
 * coordinate on x or y by the animation ratio.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexAnimate;
import com.lanlaza.nexeditorsdk.nexOverlayTitle;

public class TranslatePath implements nexAnimate.MoveTrackingPath {

    public final float fromY;
    public final float toX;
    public final float toY;
    public final float fromX;


    public TranslatePath(nexOverlayTitle view, float fromX, float toX, float fromY, float toY) {


        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;


    }

    @Override
    public float getTranslatePosition(int direction, float ratio) {

        float position = 0;
        // 1 moves along x, 2 along y
        switch(direction) {
            case 1:
                // The sign picks the direction, so this equals fromX + (toX - fromX) * ratio: 10
                // to 30 at ratio 0.25 gives 15, 30 to 10 gives 25; ratio is not clamped.
                position = fromX + (fromX < toX ? 1 : -1) * Math.abs(fromX - toX) * ratio;
                break;
            case 2:
                position = fromY + (fromY < toY ? 1 : -1) * Math.abs(fromY - toY) * ratio;
                break;
            // Any other direction value returns 0.
            default:
                position = 0;
                break;
        }

        return position;
    }


}
