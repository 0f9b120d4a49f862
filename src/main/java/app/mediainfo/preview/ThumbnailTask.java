/*
 * Runs thumbnail generation for one ThumbnailRequest on an AsyncTask worker thread and reports the
 * outcome to a MediaInfo thumb task on the main thread. The error field carries the outcome
 * between the two threads.
 */
package app.mediainfo.preview;

import android.os.AsyncTask;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

public class ThumbnailTask extends AsyncTask<Void, Void, Void> {
    public final ThumbnailRequest request;
    public final MediaInfo.ThumbTask callback;
    public Task.TaskError error = null;

    public ThumbnailTask(ThumbnailRequest request, MediaInfo.ThumbTask callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... params) {
        return runTask(params);
    }

    public Void runTask(Void... params) {
        // A count of 0 falls back to 50 thumbnails.
        if (request.count == 0) {
            error = ThumbnailGenerator.generate(request.file, 50, request.params);
        } else {
            error = ThumbnailGenerator.generate(request.file, request.count, request.params);
        }

        // The request file is deleted whether or not generation returned an error.
        request.file.delete();

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        handleResult(result);
    }

    public void handleResult(Void result) {
        if (error != null) {
            callback.sendFailure(error);
        } else {
            // The events are signalled before the NullFrameSource result is sent.
            callback.signalEvent(Task.Event.SUCCESS, Task.Event.COMPLETE);
            callback.sendResult(NullFrameSource.getInstance());
        }
    }
}
