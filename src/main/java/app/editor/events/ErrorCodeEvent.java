/*
 * Delays passing one integer error code to the listener's editor, and turns it into an ErrorCode
 * only when run.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ErrorCodeEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int errorCode;

    public ErrorCodeEvent(NexEditorEventListener nexEditorEventListener, int param1) {
        listener = nexEditorEventListener;
        errorCode = param1;
    }

    @Override
    public void run() {
        // Without an editor the code is dropped and nothing else is told.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onErrorCodeEvent(NexEditor.ErrorCode.fromValue(errorCode));
    }
}
