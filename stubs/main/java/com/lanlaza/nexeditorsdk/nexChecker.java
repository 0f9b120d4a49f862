// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public class nexChecker {
    public interface nexCheckerListener {
        void onCheckerCapsResult(int result);
    }
}
