// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import java.util.ArrayList;
import java.util.List;

public class nexProject {
    public int getTotalClipCount(boolean primary) {
        return 0;
    }

    public nexClip getClip(int index, boolean primary) {
        return null;
    }

    public void add(int index, boolean primary, nexClip clip) {
    }

    public void remove(nexClip clip) {
    }

    public List<nexDrawInfo> getTopDrawInfo() {
        return new ArrayList<>();
    }

    public int getTotalTime() {
        return 0;
    }
}
