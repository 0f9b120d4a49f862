/*
 * Sends a loaded preview back to the editor request that asked for it. A non-null PreviewData
 * becomes the request's result, and null becomes a failure with no detail.
 */
package app.mediainfo.preview;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

public class ResultForwarder implements ResultTask.OnResultAvailableListener<PreviewData> {

    public final MediaInfo.EditorRequest request;

    public ResultForwarder(PreviewRequestCallback previewRequestCallback, MediaInfo.EditorRequest<PreviewData, Void> request) {
        this.request = request;
    }

    @Override
    public void onResultAvailable(ResultTask<PreviewData> task, Task.Event event, PreviewData result) {
        forwardResult(task, event, result);
    }

    /**
     * task and event are never read, so only whether result is null decides between result and
     * failure.
     */
    public void forwardResult(ResultTask<PreviewData> task, Task.Event event, PreviewData result) {
        if (result != null) {
            request.sendResult(result);
        } else {
            request.sendFailure(null);
        }
    }
}
