/*
 * When the editor instance goes away, fails every task in the shared task map with
 * EDITOR_INSTANCE_DESTROYED. It then starts MediaInfo over with an empty map, an empty pending
 * queue and a tag counter of zero.
 */
package app.mediainfo.preview;

import android.util.Log;
import android.util.SparseArray;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

import java.util.ArrayDeque;

public final class EditorDestroyedListener implements NexEditor.OnEditorDestroyedListener {

    @Override
    public void onEditorDestroyed() {
        Log.d("MediaInfo", "sOnEditorDestroyedListener onEditorDestroyed");
        for (int i = 0; i < MediaInfo.getTaskMap().size(); i++) {
            MediaInfo.ThumbTask task = MediaInfo.getTaskMap().valueAt(i);
            task.sendFailure(NexEditor.ErrorCode.EDITOR_INSTANCE_DESTROYED);
        }
        // The map is replaced only after the loop, so every old task can still be reached and
        // failed first.
        MediaInfo.setTaskMap(new SparseArray<MediaInfo.ThumbTask>());
        MediaInfo.setPendingQueue(new ArrayDeque<MediaInfo.ThumbTask>());
        MediaInfo.setTagCounter(0);
    }
}
