/*
 * Holds three ints and, when run, passes them to the listener's editor through onTripleIntEvent.
 * The order is value1 to value3, matching the constructor's param order.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class TripleIntEvent implements Runnable {
    public final int value1;
    public final int value2;
    public final NexEditorEventListener listener;
    public final int value3;

    public TripleIntEvent(NexEditorEventListener nexEditorEventListener, int param1, int param2, int param3) {
        this.listener = nexEditorEventListener;
        this.value1 = param1;
        this.value2 = param2;
        this.value3 = param3;
    }

    @Override
    public void run() {
        // The editor is fetched twice, and the call is skipped when it is null.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onTripleIntEvent(value1, value2, value3);
    }
}
