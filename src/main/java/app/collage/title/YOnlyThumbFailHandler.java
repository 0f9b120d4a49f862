/*
 * Reports a failed Y-only thumbnail run to the caller as a user cancel or a general failure, with
 * no data and zeroed numbers.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexClip;

public class YOnlyThumbFailHandler implements Task.OnFailListener {
    public final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener;

    public YOnlyThumbFailHandler(nexClip nexClip, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError taskError) {
        Log.d("nexClip", "YonlyThumbTest onFail : " + taskError.getMessage());
        // The comparison is by reference, so only the GETCLIPINFO_USER_CANCEL error object maps to
        // kEvent_UserCancel; every other error maps to kEvent_Fail.
        if (taskError == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL)
            listener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_UserCancel, null, 0, 0, 0);
        else
            listener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Fail, null, 0, 0, 0);
    }
}
