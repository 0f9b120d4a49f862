/*
 * Stores the finished thumbnail source on its clip, clears the clip's loading flag and tells the
 * caller's listener the load succeeded.
 */
package app.collage.title;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexClip;

import app.mediainfo.preview.ThumbnailSource;

public class LoadThumbnailHandler implements ResultTask.OnResultAvailableListener {

    public final nexClip clip;
    public final nexClip.OnLoadVideoClipThumbnailListener listener;

    @Override
    public void onResultAvailable(ResultTask task, Task.Event completionCause, Object result) {
        // The unchecked casts require the task to yield a ThumbnailSource.
        onThumbnailsLoaded((ResultTask<ThumbnailSource>) task, completionCause, (ThumbnailSource) result);
    }

    public LoadThumbnailHandler(nexClip clip, nexClip.OnLoadVideoClipThumbnailListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    public void onThumbnailsLoaded(ResultTask<ThumbnailSource> task, Task.Event completionCause, ThumbnailSource result) {
        // The flag and thumbnails are updated regardless of the listener, so a clip keeps the
        // result even without one; kEvent_Ok is reported whatever completionCause says.
        clip.m_gettingThumbnails = false;
        clip.mThumbnails = result;
        if (listener != null)
            listener.onLoadThumbnailResult(nexClip.OnLoadVideoClipThumbnailListener.kEvent_Ok);
    }
}
