/*
 * Forwards three callbacks from its NexEditor.h base to a nexExportListener: an error code becomes
 * onExportFail, a current time becomes onExportProgress, and the no-argument call becomes
 * onExportDone(null).
 */
package app.collage.title;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexExportListener;

public class ExportEventAdapter extends NexEditor.h {
    public final nexExportListener listener;
    public final nexEngine engine;

    public ExportEventAdapter(nexEngine engine, nexExportListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void a(NexEditor.ErrorCode error) {
        listener.onExportFail(nexEngine.nexErrorCode.fromValue(error.getValue()));
    }

    @Override
    public void a(int current) {
        // Progress is current times 100 over the project's total time, e.g. 15000 of 60000 gives
        // 25.
        listener.onExportProgress((current * 100) / engine.mProject.getTotalTime());

    }

    @Override
    public void a() {
        listener.onExportDone(null);

    }

}
