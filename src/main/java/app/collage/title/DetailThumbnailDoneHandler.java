/*
 * On the task's event, logs completion and sends kEvent_Completed to the detail-thumbnail listener
 * with a null bitmap and zero index, count and timestamp; the clip argument is not stored.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexClip;

public class DetailThumbnailDoneHandler implements Task.OnTaskEventListener {
    public final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    public DetailThumbnailDoneHandler(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        Log.d("nexClip", "detailThumbTest onComplete");
        listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Completed, null, 0, 0, 0);
    }
}
