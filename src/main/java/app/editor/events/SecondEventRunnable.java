/*
 * Passes a pair of ints to the secondary listener's onSecondEvent when run, and does nothing if no
 * secondary listener is set at that time.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class SecondEventRunnable implements Runnable
{
    public final NexEditorEventListener listener;
    /**
     * Both values are forwarded unchanged and in this order.
     */
    public final int          _first;
    public final int          _second;

    public SecondEventRunnable(NexEditorEventListener listener, int first, int second) {
        this.listener  = listener;
        _first  = first;
        _second = second;
    }

    @Override
    public void run() {
        if (NexEditorEventListener.getSecondaryListener(listener) != null)
            NexEditorEventListener.getSecondaryListener(listener).onSecondEvent(_first, _second);
    }
}
