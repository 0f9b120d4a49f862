/*
 * Reports an error in two steps when run. The editor first gets onBeforeError, and then the
 * converted code goes to the editor's onError and to the UI listener's onPlayFail, together with
 * extn.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ErrorEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int errorCode;
    public final int extn;

    public ErrorEvent(NexEditorEventListener nexEditorEventListener, int param1, int param2) {
        listener = nexEditorEventListener;
        errorCode = param1;
        extn = param2;
    }

    @Override
    public void run() {
        // This runs before the error is delivered to the editor or the UI, so the editor hears of
        // the error before anyone else.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onBeforeError();

        // deliver the error to the editor and the UI listener
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onError(NexEditor.ErrorCode.fromValue(errorCode));
        // Only the UI listener receives extn, while the editor sees just the error code.
        if (NexEditorEventListener.getUiListener(listener) != null) NexEditorEventListener.getUiListener(listener).onPlayFail(NexEditor.ErrorCode.fromValue(errorCode), extn);
    }
}
