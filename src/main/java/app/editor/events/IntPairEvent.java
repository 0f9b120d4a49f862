/*
 * Holds two ints and, when run, passes them in order to the listener's editor through
 * onIntPairEvent. It does nothing when the editor is null.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class IntPairEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int value1;
    public final int value2;

    public IntPairEvent(NexEditorEventListener nexEditorEventListener, int param1, int param2) {
        listener = nexEditorEventListener;
        value1 = param1;
        value2 = param2;
    }

    @Override
    public void run() {
        // value1 and value2 keep their constructor order, param1 then param2.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onIntPairEvent(value1, value2);
    }
}
