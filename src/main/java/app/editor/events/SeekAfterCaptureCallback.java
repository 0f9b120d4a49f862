/*
 * Seek listener tied to a CaptureResultHandler. Whether the seek finishes or fails, it clears the
 * capture-in-progress flag on the owner's editor, so the flag ends up false either way.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor.ErrorCode;

public class SeekAfterCaptureCallback extends NexEditor.SetTimeListener
{
    public final CaptureResultHandler owner;

    public SeekAfterCaptureCallback(CaptureResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSetTimeFail(ErrorCode e) {
        NexEditor.setCaptureInProgress(owner.editor, false);
    }

    @Override
    public void onSetTimeDone(int currentTime, int unused) {
        NexEditor.setCaptureInProgress(owner.editor, false);
    }

    @Override
    public String getDescription() {
        return "seekToOriginalTimeAfterCapture";
    }
}
