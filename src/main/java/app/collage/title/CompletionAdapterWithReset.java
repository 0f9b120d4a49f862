/*
 * Reports an editor completion to an OnCompletionListener as the error code's integer value, then
 * sets the engine's mState to 1.
 */
package app.collage.title;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class CompletionAdapterWithReset extends NexEditor.e_2 {
    public final nexEngine engine;
    public final nexEngine.OnCompletionListener completionListener;

    public CompletionAdapterWithReset(nexEngine engine, nexEngine.OnCompletionListener completionListener) {
        this.engine = engine;
        this.completionListener = completionListener;
    }

    @Override
    public void a(NexEditor.ErrorCode error) {
        this.completionListener.onComplete(error.getValue());
        // The state is written after the listener returns, so the listener still sees the earlier
        // mState.
        engine.mState = 1;
    }
}
