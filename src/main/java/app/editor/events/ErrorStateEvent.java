package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ErrorStateEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int errorCode;

    public ErrorStateEvent(NexEditorEventListener nexEditorEventListener, int param1) {
        listener = nexEditorEventListener;
        errorCode = param1;
    }

    /**
     * Works like ResetPlayStateEvent but carries the reported code. An editor that intercepts the
     * error only triggers the move to IDLE. Otherwise the UI listener gets onEncodingDone and the
     * editor onStopDone, and then the state becomes IDLE.
     */
    @Override
    public void run() {
        if (NexEditorEventListener.getEditor(listener) != null && NexEditorEventListener.getEditor(listener).interceptStopError(NexEditor.ErrorCode.fromValue(errorCode))) {
            NexEditorEventListener.changePlayState(listener, NexEditorEventListener.getPlayState(listener), NexEditor.PlayState.IDLE);
        } else {
            if (NexEditorEventListener.getUiListener(listener) != null) NexEditorEventListener.getUiListener(listener).onEncodingDone(NexEditor.ErrorCode.fromValue(errorCode));
            if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onStopDone(NexEditor.ErrorCode.fromValue(errorCode));
            NexEditorEventListener.changePlayState(listener, NexEditorEventListener.getPlayState(listener), NexEditor.PlayState.IDLE);
        }
    }}
