/*
 * Holds three ints and a byte array taken at construction. When run, it hands them unchanged to
 * the listener's editor through onByteArrayEvent, with true as the last argument.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ByteArrayEvent implements Runnable {
    public final int value3;
    public final int value2;
    public final NexEditorEventListener listener;
    public final int value1;
    public final byte[] value4;

    public ByteArrayEvent(NexEditorEventListener nexEditorEventListener, int param1, int param2, int param3, byte[] param4) {
        this.listener = nexEditorEventListener;
        this.value1 = param1;
        this.value2 = param2;
        this.value3 = param3;
        this.value4 = param4;
    }

    @Override
    public void run() {
        // The editor is looked up twice, and the event is dropped when that lookup returns null.
        if (NexEditorEventListener.getEditor(listener) != null) NexEditorEventListener.getEditor(listener).onByteArrayEvent(value1, value2, value3, value4, true);
    }
}
