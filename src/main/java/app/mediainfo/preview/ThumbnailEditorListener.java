/*
 * Reacts to the end of the editor's asynchronous thumbnail work for one MediaInfo. Failures go
 * back onto the retry queue until retryCount runs out, and are then reported on the request task.
 * Success starts the next editor task and hands off to JPEG conversion, whose completion leads
 * through ThumbnailTaskEventListener to the final thumbnail set.
 */
package app.mediainfo.preview;

import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public class ThumbnailEditorListener implements MediaInfo.ThumbCallback<ThumbnailSource, MediaInfo.EditorResult> {
    public final MediaInfo mediaInfo;

    public ThumbnailEditorListener(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onEditorAsyncDone(final MediaInfo.ThumbTask<ThumbnailSource, MediaInfo.EditorResult> task, NexEditor.ErrorCode resultCode) {
        Log.d("MediaInfo", "getThumbnails::onEditorAsyncDone(" + MediaInfo.getSourcePath(mediaInfo) + ") resultCode=" + resultCode + " retry=" + task.retryCount);
        if (resultCode != NexEditor.ErrorCode.NONE) {
            // Need to retry?
            task.retryCount--;
            // The count is lowered before the check. A task starting at 3 is therefore queued
            // again after its first and second failures and fails for good on the third.
            if (task.retryCount > 0) {
                Log.d("MediaInfo", "getThumbnails::onEditorAsyncDone : RETRYING ID=" + task.getTaskId());
                MediaInfo.getRetryQueue().add(task);
                // Processing is started here only when this task is the sole retry entry and the
                // editor did not report a clip-info request in progress. Otherwise the task just
                // waits in the queue.
                if (MediaInfo.getRetryQueue().size() <= 1 && resultCode != NexEditor.ErrorCode.INPROGRESS_GETCLIPINFO) {
                    MediaInfo.processNextTask();
                }
            } else {
                Log.d("MediaInfo", "getThumbnails::onEditorAsyncDone : SEND FAILURE");
                MediaInfo.getRequestTask(mediaInfo).sendFailure(resultCode);
            }
        } else {
            // All done; try the next task! :)
            MediaInfo.processNextTask();

            Log.d("MediaInfo", "getThumbnails::onEditorAsyncDone(" + MediaInfo.getSourcePath(mediaInfo) + ") Start JPEG Conversion");
            MediaInfo.getJpegConversionTask(mediaInfo)
                    .onComplete(new ThumbnailTaskEventListener(this))
                    .onFailure(new JpegConversionFailListener(this));
        }
    }
}
