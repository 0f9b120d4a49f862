/*
 * Handles the preview-data result for one MediaInfo. A result goes straight to that media's
 * pending task. A missing result instead leads to a clip-info request to the editor, made either
 * at once or later through the shared pending queue.
 */
package app.mediainfo.preview;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public class MediaInfoResultListener implements ResultTask.OnResultAvailableListener<PreviewData> {
    public final MediaInfo info;

    public MediaInfoResultListener(MediaInfo info) {
        this.info = info;
    }

    @Override
    public void onResultAvailable(ResultTask<PreviewData> task, Task.Event event, PreviewData result) {
        handleResult(task, event, result);
    }

    public void handleResult(ResultTask<PreviewData> task, Task.Event event, PreviewData result) {
        if (result != null) {
            MediaInfo.getPendingTask(info).sendResult(result);
        } else {
            NexEditor e = MediaInfo.getEditor();
            // A direct request is made only when an editor exists and nothing is already queued,
            // so it cannot run ahead of waiting tasks. The pending task's id is passed as the
            // request tag.
            if (e != null && MediaInfo.getPendingQueue().isEmpty()) {
                e.requestClipInfo(MediaInfo.getSourcePath(info), MediaInfo.getThumbnailCount(info), MediaInfo.getPendingTask(info).getTaskId());
            } else {
                MediaInfo.getPendingQueue().add(MediaInfo.getPendingTask(info));
            }
        }
    }
}
