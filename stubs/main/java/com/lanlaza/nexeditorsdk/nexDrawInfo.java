// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public class nexDrawInfo {
    public void setTitle(String title) {
    }
}
