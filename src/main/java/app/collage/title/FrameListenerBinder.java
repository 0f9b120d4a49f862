/*
 * When run, installs the wrapper as the SurfaceTexture's frame-available listener, so the
 * registration happens on whichever thread executes this Runnable.
 */
package app.collage.title;

import android.graphics.SurfaceTexture;

import com.lanlaza.nexeditorsdk.WrapperForSurfaceTextureListener;

public class FrameListenerBinder implements Runnable {

    public final WrapperForSurfaceTextureListener listener;
    public final SurfaceTexture st;

    public FrameListenerBinder(WrapperForSurfaceTextureListener listener, SurfaceTexture st) {
        this.listener = listener;
        this.st = st;
    }

    @Override
    public void run() {
        st.setOnFrameAvailableListener(listener);
    }
}
