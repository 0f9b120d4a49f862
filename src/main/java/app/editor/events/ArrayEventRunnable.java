/*
 * Runnable that hands an index and an int array to the listener's primary listener through
 * onArrayEvent when it runs; if no primary listener is set at that moment, the event is dropped.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ArrayEventRunnable implements Runnable
{
    public final NexEditorEventListener listener;
    public final int          index;
    /**
     * The array reference is kept as passed in, so changes made to it before run executes reach
     * the receiver.
     */
    public final int[]        values;

    public ArrayEventRunnable(NexEditorEventListener listener, int index, int[] values) {
        this.listener = listener;
        this.index  = index;
        this.values = values;
    }

    @Override
    public void run() {
        if (NexEditorEventListener.getPrimaryListener(listener) != null)
            NexEditorEventListener.getPrimaryListener(listener).onArrayEvent(index, values);
    }
}
