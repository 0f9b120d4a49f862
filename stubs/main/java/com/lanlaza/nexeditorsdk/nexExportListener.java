// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

public interface nexExportListener {
    void onExportDone(Bitmap bitmap);

    void onExportFail(nexEngine.nexErrorCode error);

    void onExportProgress(int percent);
}
