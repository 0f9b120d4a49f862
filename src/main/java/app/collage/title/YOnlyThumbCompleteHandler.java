/*
 * Signals the end of a Y-only thumbnail run by sending the caller a completed event with no data
 * and zero index, count and timestamp.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexClip;

public class YOnlyThumbCompleteHandler implements Task.OnTaskEventListener {
    public final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener;

    public YOnlyThumbCompleteHandler(nexClip nexClip, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        Log.d("nexClip", "YonlyThumbTest onComplete");
        // Any task event that reaches this handler is reported as completed, whatever its kind.
        listener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Completed, null, 0, 0, 0);
    }
}
