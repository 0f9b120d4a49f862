/*
 * Reports an int to the primary listener's onErrorCodeEvent when run. The value is always paired
 * with ErrorCode.NONE, so the receiver gets a no-error code alongside it; the call is skipped if
 * no primary listener is set.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor.ErrorCode;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class NoneErrorEventRunnable implements Runnable
{
    public final NexEditorEventListener listener;
    public final int          newValue;

    public NoneErrorEventRunnable(NexEditorEventListener listener, int newValue) {
        this.listener = listener;
        this.newValue   = newValue;
    }

    @Override
    public void run() {
        if (NexEditorEventListener.getPrimaryListener(listener) != null)
            NexEditorEventListener.getPrimaryListener(listener).onErrorCodeEvent(ErrorCode.NONE, newValue);
    }
}
