/*
 * Adapts the editor's capture callbacks to a nexEngine capture listener, forwarding a captured
 * bitmap on success or a converted error code on failure.
 */
package app.collage.title;

import android.graphics.Bitmap;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class CaptureCallback extends NexEditor.d_2 {
    public final nexEngine.OnCaptureListener captureListener;

    public CaptureCallback(nexEngine engine, nexEngine.OnCaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    @Override
    public void a(Bitmap bitmap) {
        captureListener.onCapture(bitmap);
    }

    @Override
    public void a(NexEditor.ErrorCode errorCode) {
        // The editor error is turned into the engine's error type through its numeric value via
        // fromValue.
        captureListener.onCaptureFail(nexEngine.nexErrorCode.fromValue(errorCode.getValue()));
    }
}
