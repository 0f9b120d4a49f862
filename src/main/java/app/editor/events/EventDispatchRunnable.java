/*
 * Delivers one int event when run. The primary listener may take it first through handleEvent.
 * Otherwise the secondary listener's onSingleEvent runs, followed by the primary listener's
 * onEventDispatched, each only if that listener is non-null.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class EventDispatchRunnable implements Runnable
{
    public final NexEditorEventListener listener;
    public final int          newValue;

    public EventDispatchRunnable(NexEditorEventListener listener, int newValue) {
        this.listener  = listener;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        // The primary listener may consume the event before it is dispatched
        if (NexEditorEventListener.getPrimaryListener(listener) != null && NexEditorEventListener.getPrimaryListener(listener).handleEvent(newValue))
            return;
        // Reached only when there is no primary listener or handleEvent returned false, so a
        // missing primary still lets the secondary receive the event.
        if (NexEditorEventListener.getSecondaryListener(listener) != null)
            NexEditorEventListener.getSecondaryListener(listener).onSingleEvent(newValue);
        if (NexEditorEventListener.getPrimaryListener(listener) != null)
            NexEditorEventListener.getPrimaryListener(listener).onEventDispatched(newValue);
    }
}
