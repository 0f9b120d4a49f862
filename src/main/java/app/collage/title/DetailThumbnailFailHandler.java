/*
 * Maps a task failure onto the detail-thumbnail listener: a clip-info user cancel becomes
 * kEvent_UserCancel, and any other error becomes kEvent_Fail. Each event carries a null bitmap and
 * zeroed index, count and timestamp.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexClip;

public class DetailThumbnailFailHandler implements Task.OnFailListener {
    public final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    public DetailThumbnailFailHandler(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError error) {
        Log.d("nexClip", "detailThumbTest onFail : " + error.getMessage());
        // The comparison is by identity, so only the GETCLIPINFO_USER_CANCEL constant itself
        // counts as a cancel.
        if (error == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL) {
            listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_UserCancel, null, 0, 0, 0);
        } else {
            listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Fail, null, 0, 0, 0);
        }
    }
}
