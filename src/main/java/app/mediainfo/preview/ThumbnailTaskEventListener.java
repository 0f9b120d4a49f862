/*
 * Once JPEG conversion signals an event, starts MediaInfo's thumbnail task for the same media with
 * its thumbnail parameters. ThumbnailResultListener then delivers what that task produces. The
 * event itself is not inspected.
 */
package app.mediainfo.preview;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

public class ThumbnailTaskEventListener implements Task.OnTaskEventListener {
    public final ThumbnailEditorListener editorListener;

    public ThumbnailTaskEventListener(ThumbnailEditorListener editorListener) {
        this.editorListener = editorListener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        MediaInfo.startTask(editorListener.mediaInfo, MediaInfo.getThumbnailParams(editorListener.mediaInfo))
                .onResultAvailable(new ThumbnailResultListener(this));
    }
}
