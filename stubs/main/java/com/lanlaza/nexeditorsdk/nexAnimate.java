// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public class nexAnimate {
    public interface MoveTrackingPath {
        float getTranslatePosition(int direction, float ratio);
    }

    public static class Move {
    }

    public static class Rotate {
    }
}
