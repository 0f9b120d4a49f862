/*
 * Delivers the outcome of the thumbnail task started by ThumbnailTaskEventListener to the request
 * task of the same MediaInfo. That MediaInfo is reached through the listener chain back to
 * ThumbnailEditorListener.
 */
package app.mediainfo.preview;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

public class ThumbnailResultListener implements ResultTask.OnResultAvailableListener<MediaInfo.ThumbResult> {
    public final ThumbnailTaskEventListener taskEventListener;

    public ThumbnailResultListener(ThumbnailTaskEventListener taskEventListener) {
        this.taskEventListener = taskEventListener;
    }

    @Override
    public void onResultAvailable(ResultTask<MediaInfo.ThumbResult> task, Task.Event event, MediaInfo.ThumbResult result) {
        handleResult(task, event, result);
    }

    public void handleResult(ResultTask<MediaInfo.ThumbResult> task, Task.Event event, MediaInfo.ThumbResult result) {
        if (result != null) {
            // ThumbnailSet throws RuntimeException when the bitmap or thumbnailTimes is null, so
            // such a result throws here instead of being sent.
            MediaInfo.getRequestTask(taskEventListener.editorListener.mediaInfo).sendResult(new ThumbnailSet(result.bitmap, result.frameWidth, result.frameHeight, result.thumbnailTimes));
        } else {
            // A null result is reported as a failure with no error code.
            MediaInfo.getRequestTask(taskEventListener.editorListener.mediaInfo).sendFailure(null);
        }
    }
}
