// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public class nexAssetPackageManager {
    public interface OnInstallPackageListener {
        void onProgress(int count, int max, int percent);

        void onCompleted(int result, int packageIndex);
    }

    public int installPackagesCount;
    public int installPackagesMaxCount;
}
