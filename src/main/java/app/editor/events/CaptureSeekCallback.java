/*
 * Seek listener for a frame capture. It holds the target time and two capture listeners, and acts
 * once the editor reports the seek result. On failure it clears the editor's capture-in-progress
 * flag and reports the error; on success it asks the editor to capture the frame for the done
 * listener.
 */
package app.editor.events;

import android.util.Log;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor.ErrorCode;

public class CaptureSeekCallback extends NexEditor.SetTimeListener
{
    public final NexEditor editor;
    public final int position;
    public final NexEditor.CaptureListener failCallback;
    public final NexEditor.CaptureListener doneCallback;

    public CaptureSeekCallback(NexEditor editor, int time, NexEditor.CaptureListener failCallback, NexEditor.CaptureListener doneCallback) {
        this.editor = editor;
        position = time;
        this.failCallback = failCallback;
        this.doneCallback = doneCallback;
    }

    @Override
    public String getDescription() {
        return "CAPTURE(" + position + ")";
    }

    @Override
    public void onSetTimeFail(ErrorCode errorCode)
    {
        Log.d("NexEditor.java", "  Capture onSetTimeFail=" + errorCode.name());
        // The in-progress flag is cleared before the fail listener runs, so that listener already
        // sees the editor free.
        NexEditor.setCaptureInProgress(editor, false);
        failCallback.onCaptureFail(errorCode);
    }

    @Override
    public void onSetTimeDone(int currentTime, int audioTime)
    {
        Log.d("NexEditor.java", "  Capture onSetTimeDone=" + currentTime);
        // The in-progress flag is left set on this path, and the capture continues with
        // doneCallback.
        NexEditor.captureFrame(editor, doneCallback);
    }
}
