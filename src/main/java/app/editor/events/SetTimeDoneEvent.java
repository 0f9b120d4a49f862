package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

/**
 * kind 1 marks the set time as ignored. Any other kind carries value1 and value2 to the editor
 * as the times set.
 */
public class SetTimeDoneEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int value2;
    public final int value1;
    public final int kind;
    public final int errorCode;

    public SetTimeDoneEvent(NexEditorEventListener nexEditorEventListener, int param1, int param2, int param3, int param4) {
        listener = nexEditorEventListener;
        kind = param1;
        value1 = param2;
        value2 = param3;
        errorCode = param4;
    }

    @Override
    public void run() {
        if (NexEditorEventListener.getEditor(listener) != null) {
            if (kind == 1) {
                NexEditorEventListener.getEditor(listener).onSetTimeIgnored();
            } else {
                NexEditorEventListener.getEditor(listener).onSetTimeDone(value1, value2);
            }
        }

        // For the UI listener, kind 1 reports the set time as ignored, a nonzero errorCode as failed, and
        // otherwise value1 as the time set. The editor never sees errorCode.
        if (NexEditorEventListener.getUiListener(listener) != null) {
            if (kind == 1) {
                NexEditorEventListener.getUiListener(listener).onSetTimeIgnored();
            } else if (errorCode != 0) {
                NexEditorEventListener.getUiListener(listener).onSetTimeFail(NexEditor.ErrorCode.fromValue(errorCode));
            } else {
                NexEditorEventListener.getUiListener(listener).onSetTimeDone(value1);
            }
        }
    }
}
