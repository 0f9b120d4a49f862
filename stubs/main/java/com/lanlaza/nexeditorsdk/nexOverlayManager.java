// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public class nexOverlayManager {
    public static class nexTitleInfo {
        public nexTitleInfo(int id, int preset, String template, Object extra) {
        }

        public void setText(String text) {
        }

        public void setFontID(String fontId) {
        }

        public void setFontSize(int fontSize) {
        }

        public void setGroup(String group) {
        }

        public void setOverlayResolution(int width, int height) {
        }
    }
}
