/*
 * Converts the raw old and new play-state ints to PlayState values when run, and passes the pair
 * to the listener's state-change dispatch.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor.PlayState;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class PlayStateChangeRunnable implements Runnable
{
    public final NexEditorEventListener listener;
    public final int          oldValue;
    public final int          newValue;

    public PlayStateChangeRunnable(NexEditorEventListener listener, int oldValue, int newValue) {
        this.listener = listener;
        this.oldValue   = oldValue;
        this.newValue   = newValue;
    }

    @Override
    public void run() {
        // The ints are converted only inside run, not when the runnable is built.
        final PlayState old = PlayState.fromValue(oldValue);
        PlayState newState = PlayState.fromValue(newValue);
        // A resumed state is reported as recording
        if (newState == PlayState.RESUME)
            newState = PlayState.RECORD;
        // Only the new state is remapped; an old value of RESUME is passed on as RESUME.
        NexEditorEventListener.dispatchStateChange(listener, old, newState);
    }
}
