/*
 * Routes the editor's clip-info completion to the thumb task stored under the callback's tag in
 * MediaInfo's task map. If no task has that tag, for instance after EditorDestroyedListener has
 * replaced the map, the call is only logged.
 */
package app.mediainfo.preview;

import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public final class ClipInfoDoneListener implements NexEditor.OnGetClipInfoDoneListener {

    @Override
    public void onGetClipInfoDone(NexEditor.ErrorCode result, int tag) {
        final MediaInfo.ThumbTask task = MediaInfo.getTaskMap().get(tag);
        Log.d("MediaInfo", "sClipInfoDoneListener onGetClipInfoDone : tag=" + tag + " resultCode=" + result);
        if (task != null) {
            Log.d("MediaInfo", "sClipInfoDoneListener NOTIFY TASK!");
            MediaInfo.ThumbTask.notifyClipInfoDone(task, result);
        }
    }

}
