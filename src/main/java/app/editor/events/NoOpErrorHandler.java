/*
 * Result listener whose onResult ignores the error code, for use where a ResultListener is
 * required but no reaction is wanted.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor.ErrorCode;

public final class NoOpErrorHandler extends NexEditor.ResultListener
{
    @Override
    public void onResult(ErrorCode errorCode) {
        // Nothing!
    }
}
