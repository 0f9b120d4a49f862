/*
 * Receives thumbnail data loaded for a media item. It either answers that item's pending thumbnail
 * request or adds the request to the thumbnail queue. Data is used only when it has a bitmap, a
 * positive width and height, and times; anything else falls back to the queue, including null from
 * a failed load.
 */
package app.mediainfo.preview;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

/**
 * Class for handling results provided by frame load task.
 */

public class ThumbnailResultHandler implements ResultTask.OnResultAvailableListener<MediaInfo.ThumbnailData> {

    public final MediaInfo mediaInfo;

    public ThumbnailResultHandler(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onResultAvailable(ResultTask<MediaInfo.ThumbnailData> task, Task.Event event, MediaInfo.ThumbnailData result) {
        handleResult(task, event, result);
    }

    public void handleResult(ResultTask<MediaInfo.ThumbnailData> task, Task.Event event, MediaInfo.ThumbnailData result) {
        // For example, width 160 and height 0 fails this check, so the request is queued even
        // though a bitmap is present.
        if (result != null
                && result.bitmap != null
                && result.width > 0
                && result.height > 0
                && result.times != null) {
            MediaInfo.getThumbnailRequest(mediaInfo).sendResult(new ThumbnailSet(
                    result.bitmap, result.width, result.height, result.times
            ));
        } else {
            // Queue the request; start processing only if the queue was idle
            boolean notify = MediaInfo.getEditor() != null && MediaInfo.getThumbnailRequestQueue().isEmpty();
            // notify was computed before this add, because afterwards the queue is never empty.
            // Processing starts only if an editor exists and nothing was queued before.
            MediaInfo.getThumbnailRequestQueue().add(MediaInfo.getThumbnailRequest(mediaInfo));
            if (notify) {
                MediaInfo.processThumbnailRequests();
            }
        }
    }
}
