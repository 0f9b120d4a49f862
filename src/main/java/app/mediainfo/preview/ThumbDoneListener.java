/*
 * Forwards each thumbnail frame the editor produces to the thumb task stored under its tag in
 * MediaInfo's shared task map. A tag with no task, for instance after EditorDestroyedListener has
 * replaced the map, is logged and the frame is dropped.
 */
package app.mediainfo.preview;

import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public final class ThumbDoneListener implements NexEditor.OnGetThumbDoneListener {

    @Override
    public void onGetThumbDone(int mode, int timeMS, int width, int height, int rowBytes, byte[] data, int index, int count, int tag) {
        final MediaInfo.ThumbTask task = MediaInfo.getTaskMap().get(tag);
        Log.d("MediaInfo", "sThumbDoneListener onGetThumbDoneListener : tag=" + tag);
        if (task != null) {
            Log.d("MediaInfo", "sThumbDoneListener NOTIFY TASK!");
            MediaInfo.ThumbTask.notifyThumbDone(task, mode, timeMS, width, height, rowBytes, data, index, count);
        }
    }
}
