/*
 * Delays passing an integer error code and an accompanying int to the listener's editor. The code
 * becomes an ErrorCode at run time, and the int is passed unchanged.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ErrorCodeIntEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int errorCode;
    public final int value;

    public ErrorCodeIntEvent(NexEditorEventListener nexEditorEventListener, int param1, int param2) {
        listener = nexEditorEventListener;
        errorCode = param1;
        value = param2;
    }

    @Override
    public void run() {
        // Both values are lost when getEditor returns null.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onErrorCodeIntEvent(NexEditor.ErrorCode.fromValue(errorCode), value);
    }
}
