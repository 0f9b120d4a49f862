package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ResetPlayStateEvent implements Runnable {
    public final NexEditorEventListener listener;

    public ResetPlayStateEvent(NexEditorEventListener editor) {
        this.listener = editor;
    }

    /**
     * If the editor intercepts the stop, only the play state changes. Otherwise the UI listener
     * hears encoding done and the editor stop done, both with ErrorCode.NONE. Either way the state
     * ends as IDLE.
     */
    @Override
    public void run() {
        if (NexEditorEventListener.getEditor(listener) != null && NexEditorEventListener.getEditor(listener).interceptStopDone()) {
            NexEditorEventListener.changePlayState(listener, NexEditorEventListener.getPlayState(listener), NexEditor.PlayState.IDLE);
        } else {
            if (NexEditorEventListener.getUiListener(listener) != null) NexEditorEventListener.getUiListener(listener).onEncodingDone(NexEditor.ErrorCode.NONE);
            if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onStopDone(NexEditor.ErrorCode.NONE);
            NexEditorEventListener.changePlayState(listener, NexEditorEventListener.getPlayState(listener), NexEditor.PlayState.IDLE);
        }
    }
}
