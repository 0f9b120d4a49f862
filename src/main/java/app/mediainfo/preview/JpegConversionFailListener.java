/*
 * Reports any failure of the task it is attached to as a failure of the request task belonging to
 * the listener's media info.
 */
package app.mediainfo.preview;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

public class JpegConversionFailListener implements Task.OnFailListener {
    public final ThumbnailEditorListener thumbnailEditorListener;

    public JpegConversionFailListener(ThumbnailEditorListener thumbnailEditorListener) {
        this.thumbnailEditorListener = thumbnailEditorListener;
    }

    /**
     * The task's own error is dropped. thumbnailEditorListener and its mediaInfo must be set by
     * the time onFail runs.
     */
    @Override
    public void onFail(Task task, Task.Event origEvent, Task.TaskError error) {
        // A failed conversion is reported with a null error.
        MediaInfo.getRequestTask(thumbnailEditorListener.mediaInfo).sendFailure(null);
    }
}
