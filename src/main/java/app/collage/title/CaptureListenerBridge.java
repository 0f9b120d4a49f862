/*
 * Adapts the editor's capture callbacks to a nexEngine.OnCaptureListener, passing a captured
 * bitmap through unchanged.
 */
package app.collage.title;

import android.graphics.Bitmap;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class CaptureListenerBridge extends NexEditor.d_2 {
    public final nexEngine.OnCaptureListener captureListener;

    public CaptureListenerBridge(nexEngine engine, nexEngine.OnCaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    @Override
    public void a(Bitmap bitmap) {
        this.captureListener.onCapture(bitmap);
    }

    @Override
    public void a(NexEditor.ErrorCode error) {
        // The editor error is mapped by its integer value, so both enums must agree on those
        // values.
        this.captureListener.onCaptureFail(nexEngine.nexErrorCode.fromValue(error.getValue()));
    }
}
