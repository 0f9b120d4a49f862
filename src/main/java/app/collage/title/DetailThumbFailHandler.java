/*
 * Reports a failed detail-thumbnail run to the caller as either a user cancel or a general
 * failure, in both cases with no bitmap and zeroed numbers.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexClip;

public class DetailThumbFailHandler implements Task.OnFailListener {


    public final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    public DetailThumbFailHandler(nexClip nexClip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError taskError) {
        Log.d("nexClip", "detailThumbTest onFail : " + taskError.getMessage());
        // The check compares by reference, so only the GETCLIPINFO_USER_CANCEL error object yields
        // kEvent_UserCancel, and any other error yields kEvent_Fail.
        if (taskError == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL)
            listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_UserCancel, null, 0, 0, 0);
        else
            listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Fail, null, 0, 0, 0);

    }
}
