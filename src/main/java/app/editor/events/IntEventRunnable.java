/*
 * Forwards one int to the primary listener's onIntEvent when run; with no primary listener at that
 * moment the value is discarded.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class IntEventRunnable implements Runnable
{
    public final NexEditorEventListener listener;
    public final int          value;

    public IntEventRunnable(NexEditorEventListener listener, int value) {
        this.listener = listener;
        this.value      = value;
    }

    @Override
    public void run() {
        if (NexEditorEventListener.getPrimaryListener(listener) != null)
            NexEditorEventListener.getPrimaryListener(listener).onIntEvent(value);
    }
}
