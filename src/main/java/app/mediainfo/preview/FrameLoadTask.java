/*
 * Reads a stored thumbnail file in the background and hands the result to a ResultTask once the
 * AsyncTask finishes. Only the first File given is read, and an IOException is printed and gives
 * null. onPostExecute passes the result, null or not, to deliverResult, which stores it and
 * signals three events.
 */
package app.mediainfo.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * AsyncTask for loading the thumbnails stored for media.
 */

public class FrameLoadTask extends AsyncTask<File, Void, MediaInfo.ThumbnailData> {

    public final ResultTask resultTask;

    public FrameLoadTask(MediaInfo mediaInfo, ResultTask resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public MediaInfo.ThumbnailData doInBackground(File... params) {
        return loadFirstFile(params);
    }

    public MediaInfo.ThumbnailData loadFirstFile(File...params) {
        try {
            // A file that ends early throws EOFException, an IOException, which is caught below
            // and turned into null.
            return readFrame(params[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(MediaInfo.ThumbnailData result) {
        deliverResult(result);
    }

    public final MediaInfo.ThumbnailData readFrame(File p) throws IOException {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(p)));
        try {
            int width = dis.readInt();
            int height = dis.readInt();
            // The layout is big-endian int width, int height and int count, then count int times,
            // and then an encoded image filling the rest.
            int numThumbnails = dis.readInt();
            int[] times = new int[numThumbnails];
            for (int i = 0; i < numThumbnails; i++) {
                times[i] = dis.readInt();
            }
            // decodeStream returns null when the remaining bytes are not a decodable image, and
            // the ThumbnailData then carries a null bitmap.
            Bitmap thumbnail = BitmapFactory.decodeStream(dis);
            return new MediaInfo.ThumbnailData(width, height, times, thumbnail);
        } finally {
            dis.close();
        }
    }

    public void deliverResult(MediaInfo.ThumbnailData result) {
        resultTask.setResult(result);
        // The same three events are signalled even when result is null, so listeners find a
        // failure by checking the result.
        resultTask.signalEvent(Task.Event.RESULT_AVAILABLE, Task.Event.SUCCESS, Task.Event.COMPLETE);
    }
}
