/*
 * Reads the start of a media item's preview file in the background and delivers it through a
 * ResultTask. The read is capped at 200 KB. A missing file, a short read or an IOException gives
 * null, and deliverResult stores whatever results and signals three events.
 */
package app.mediainfo.preview;

import android.os.AsyncTask;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AsyncTask for loading up to the first 200 KB of the media's preview file.
 */

public class PreviewLoadTask extends AsyncTask<MediaInfo, Void, PreviewData> {

    public final ResultTask resultTask;
    public final MediaInfo mediaInfo;

    public PreviewLoadTask(MediaInfo mediaInfo, ResultTask resultTask) {
        this.mediaInfo = mediaInfo;
        this.resultTask = resultTask;
    }

    @Override
    public PreviewData doInBackground(MediaInfo... d) {
        MediaInfo mediaInfo = d[0];
        if (MediaInfo.getPreviewFile(mediaInfo).exists()) {
            // For example, a 50,000-byte file gives a 50,000-byte buffer, and a 300,000-byte file
            // is capped at 204,800. The minimum is at most 204,800, so the int cast keeps the
            // value.
            int bufsize = (int) Math.min(MediaInfo.getPreviewFile(mediaInfo).length(), 200 * 1024);
            try {
                byte[] data = new byte[bufsize];
                InputStream in = new FileInputStream(MediaInfo.getPreviewFile(this.mediaInfo));
                int n;
                try {
                    // A single read call may return fewer bytes than the buffer holds, and -1 at
                    // end of file.
                    n = in.read(data);
                } finally {
                    in.close();
                }
                // Only a full buffer is kept. An empty file gives a zero-length buffer, read
                // returns 0, and an empty PreviewData results.
                if (n >= bufsize) {
                    return new PreviewData(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(PreviewData previewData) {
        deliverResult(previewData);
    }

    public void deliverResult(PreviewData previewData) {
        resultTask.setResult(previewData);
        resultTask.signalEvent(Task.Event.RESULT_AVAILABLE, Task.Event.SUCCESS, Task.Event.COMPLETE);
    }
}
