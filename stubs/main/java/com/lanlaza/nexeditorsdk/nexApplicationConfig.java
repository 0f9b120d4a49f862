// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public class nexApplicationConfig {
    public static float getAspectRatio() {
        return 16f / 9f;
    }
}
