// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public class nexOverlayTitle {
    public interface TitleInfoListener {
        void OnTitleInfoListener(int templateId, String fontPackageId, int fontSize, String text, int preset,
                                 String titleTemplate, String group, int width, int height);
    }
}
