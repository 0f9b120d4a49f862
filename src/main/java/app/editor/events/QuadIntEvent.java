/*
 * Holds four ints and, when run, passes them to the listener's editor through onQuadIntEvent. The
 * order is value1 to value4, matching param1 to param4 whatever the order the fields are declared
 * in.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class QuadIntEvent implements Runnable {
    public final int value3;
    public final int value2;
    public final int value1;
    public final NexEditorEventListener listener;
    public final int value4;

    public QuadIntEvent(NexEditorEventListener nexEditorEventListener, int param1, int param2, int param3, int param4) {
        listener = nexEditorEventListener;
        value1 = param1;
        value2 = param2;
        value3 = param3;
        value4 = param4;
    }

    @Override
    public void run() {
        // Without an editor the four values are dropped.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onQuadIntEvent(value1, value2, value3, value4);
    }
}
