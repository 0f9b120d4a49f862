/*
 * Forwards the editor's surface-change callback to the engine's m_onSurfaceChangeListener. The
 * listener is read at call time, so later changes to it apply, and a null listener is skipped.
 */
package app.collage.title;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class SurfaceChangeAdapter extends NexEditor.p {
    public final nexEngine engine;

    public SurfaceChangeAdapter(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void a() {
        if (engine.m_onSurfaceChangeListener != null) {
            engine.m_onSurfaceChangeListener.onSurfaceChanged();
        }
    }
}
