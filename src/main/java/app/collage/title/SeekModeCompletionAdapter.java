/*
 * Adapts editor seek callbacks to an OnCompletionListener. Success reports 0 and discards the
 * output size, while failure first clears the engine's cacheSeekMode flag and then reports the
 * error value.
 */
package app.collage.title;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class SeekModeCompletionAdapter extends NexEditor.o {
    public final nexEngine engine;
    public final nexEngine.OnCompletionListener completionListener;

    public SeekModeCompletionAdapter(nexEngine engine, nexEngine.OnCompletionListener completionListener) {
        this.engine = engine;
        this.completionListener = completionListener;
    }

    @Override
    public void a(int outWidth, int outHeight) {
        if (completionListener != null) {
            completionListener.onComplete(0);
        }
    }

    @Override
    public void a(NexEditor.ErrorCode error) {
        // The flag is cleared before the null check, so it is reset even when no listener was
        // given.
        engine.cacheSeekMode = false;
        if (completionListener != null) {
            completionListener.onComplete(error.getValue());
        }
    }

    @Override
    public String a() {
        return null;
    }
}
