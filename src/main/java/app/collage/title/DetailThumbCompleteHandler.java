/*
 * Signals the end of a detail-thumbnail run to the caller by sending a completed event with no
 * bitmap and zero index, count and timestamp.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexClip;

public class DetailThumbCompleteHandler implements Task.OnTaskEventListener {

    public final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    public DetailThumbCompleteHandler(nexClip nexClip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        Log.d("nexClip", "detailThumbTest onComplete");
        // Any task event reaching this handler is reported as completed, while per-frame images
        // arrive separately as kEvent_Ok through DetailThumbProcessor.
        listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Completed, null, 0, 0, 0);
    }
}
