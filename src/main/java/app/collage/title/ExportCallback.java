/*
 * Adapts the editor's bitmap-or-error callback to an export listener, reporting a bitmap as export
 * done and an editor error, converted by numeric value to the engine's error code, as export fail.
 */
package app.collage.title;

import android.graphics.Bitmap;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexExportListener;

public class ExportCallback extends NexEditor.d_2 {
    public final nexExportListener exportListener;

    public ExportCallback(nexEngine engine, nexExportListener exportListener) {
        this.exportListener = exportListener;
    }

    @Override
    public void a(Bitmap bitmap) {
        exportListener.onExportDone(bitmap);
    }

    @Override
    public void a(NexEditor.ErrorCode errorCode) {
        exportListener.onExportFail(nexEngine.nexErrorCode.fromValue(errorCode.getValue()));
    }
}
