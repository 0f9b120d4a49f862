/*
 * On the editor's idle callback, releases the shared editor first and then starts the next waiting
 * MediaInfo task.
 */
package app.mediainfo.preview;

import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public final class IdleListener implements NexEditor.OnIdleListener {

    @Override
    public void onIdle() {
        Log.d("MediaInfo", "sIdleListener onIdle!");
        MediaInfo.releaseEditor();
        MediaInfo.processNextTask();
    }

}
