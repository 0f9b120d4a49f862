package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class PlayStartEvent implements Runnable {
    public final NexEditorEventListener listener;

    public PlayStartEvent(NexEditorEventListener editor) {
        listener = editor;
    }

    /**
     * The editor is told first, then the UI listener as play start; each is skipped when null.
     */
    @Override
    public void run() {
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onPlayStart();
        if (NexEditorEventListener.getUiListener(listener) != null) NexEditorEventListener.getUiListener(listener).onPlayStart();
    }
}
