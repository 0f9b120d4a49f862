package app.collage.title;

import android.graphics.SurfaceTexture;
import android.util.Log;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * Creates the SurfaceTexture on the thread that runs this and hands it to one taker waiting on the
 * queue.
 */
public final class SurfaceTextureOffer implements Runnable {

    public final int             textureId;
    public final SynchronousQueue queue;

    public SurfaceTextureOffer(int textureId, SynchronousQueue queue) {
        this.textureId = textureId;
        this.queue = queue;
    }

    @Override
    public void run() {
        SurfaceTexture sTex = new SurfaceTexture(textureId);
        while (true) {
            boolean didOffer;
            try {
                didOffer = queue.offer(sTex, 1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                didOffer = false;
            }
            // Nobody took the texture within one second, or the wait was interrupted, so no other
            // thread holds it and it is released here.
            if (!didOffer) {
                sTex.release();
                Log.w("WrapperForSTL", "Surface texture abandoned");
            }
            break;
        }
    }
}
