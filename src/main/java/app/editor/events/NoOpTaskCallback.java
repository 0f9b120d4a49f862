/*
 * Task listener that ignores both outcomes: onSuccess and onFail return without acting, and the
 * constructor keeps nothing from the editor it receives.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor.ErrorCode;

public class NoOpTaskCallback extends NexEditor.TaskListener
{
    public NoOpTaskCallback(NexEditor editor) {
    }

    @Override
    public void onSuccess() {
        // Nothing!
    }

    @Override
    public void onFail(ErrorCode errorCode)
    {
    }
}
