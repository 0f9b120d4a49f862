package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class StopEvent implements Runnable {
    public final NexEditorEventListener listener;

    public StopEvent(NexEditorEventListener editor) {
        listener = editor;
    }

    /**
     * onPlayEnd reaches the UI listener before the state changes to IDLE. The state change
     * happens even without a UI listener.
     */
    @Override
    public void run() {
        if (NexEditorEventListener.getUiListener(listener) != null) NexEditorEventListener.getUiListener(listener).onPlayEnd();
        NexEditorEventListener.changePlayState(listener, NexEditorEventListener.getPlayState(listener), NexEditor.PlayState.IDLE);
    }
}
