/*
 * Result listener whose onResult does nothing with the error code; the constructor stores nothing,
 * so instances carry no state.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor.ErrorCode;

public class NoOpErrorListener extends NexEditor.ResultListener
{
    public NoOpErrorListener(NexEditor editor) {
        
    }

    @Override
    public void onResult(ErrorCode errorCode) {
        // Nothing!
    }
}
