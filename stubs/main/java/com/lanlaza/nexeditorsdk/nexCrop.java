// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import android.graphics.Rect;

public class nexCrop {
    public void growToAspect(Rect rect, float aspect) {
    }

    public void shrinkToAspect(Rect rect, float aspect) {
    }

    public void setStartPosition(Rect rect) {
    }

    public void setEndPosition(Rect rect) {
    }

    public void setFacePosition(Rect rect) {
    }

    public void getStartPositionRaw(Rect out) {
    }

    public void getEndPositionRaw(Rect out) {
    }

    public void getFacePositionRaw(Rect out) {
    }
}
