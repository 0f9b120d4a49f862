/*
 * Handles a failed thumbnail task for a clip. It clears the clip's in-progress flag and marks the
 * failure permanent unless the error is INPROGRESS_GETCLIPINFO. It then tells the listener to give
 * up or retry.
 */
package app.collage.title;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexClip;

public class ThumbnailLoadFailListener implements Task.OnFailListener {
    public final nexClip.OnLoadVideoClipThumbnailListener listener;
    public final nexClip clip;

    public ThumbnailLoadFailListener(nexClip clip, nexClip.OnLoadVideoClipThumbnailListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError taskError) {
        clip.m_gettingThumbnails = false;
        // This method only ever sets the failed flag, so a flag left true by an earlier failure
        // still yields kEvent_loadFail even for INPROGRESS_GETCLIPINFO.
        if (taskError != NexEditor.ErrorCode.INPROGRESS_GETCLIPINFO) {
            clip.m_getThumbnailsFailed = true;
        }
        if (listener != null) {
            if (clip.m_getThumbnailsFailed) {
                listener.onLoadThumbnailResult(nexClip.OnLoadVideoClipThumbnailListener.kEvent_loadFail);
            } else {
                listener.onLoadThumbnailResult(nexClip.OnLoadVideoClipThumbnailListener.kEvent_mustRetry);
            }
        }
    }
}
