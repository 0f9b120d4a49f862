/*
 * Delays passing one int to the listener's editor through onIntEvent, and does nothing when the
 * listener has no editor.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class IntEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int value;

    public IntEvent(NexEditorEventListener nexEditorEventListener, int param1) {
        listener = nexEditorEventListener;
        value = param1;
    }

    @Override
    public void run() {
        // value is passed unchanged, and no conversion takes place.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onIntEvent(value);
    }
}
