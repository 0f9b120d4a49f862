// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import android.graphics.SurfaceTexture;

public class WrapperForSurfaceTextureListener implements SurfaceTexture.OnFrameAvailableListener {
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
