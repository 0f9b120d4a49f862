/*
 * Reports an editor completion to an OnCompletionListener as the integer value of the error code,
 * leaving engine state unchanged.
 */
package app.collage.title;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class CompletionListenerAdapter extends NexEditor.e_2 {
    public final nexEngine.OnCompletionListener completionListener;

    public CompletionListenerAdapter(nexEngine engine, nexEngine.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void a(NexEditor.ErrorCode error) {
        // There is no null check, so a listener must be supplied.
        this.completionListener.onComplete(error.getValue());
    }
}
