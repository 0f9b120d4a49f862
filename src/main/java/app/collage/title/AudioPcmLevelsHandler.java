/*
 * Receives the finished PCM-level task for a clip, clears the clip's in-progress flag and hands
 * the level data to the caller's listener.
 */
package app.collage.title;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexClip;

import app.mediainfo.preview.PreviewData;

public class AudioPcmLevelsHandler implements ResultTask.OnResultAvailableListener {
    public final nexClip.OnGetAudioPcmLevelsResultListener listener;
    public final nexClip clip;

    public AudioPcmLevelsHandler(nexClip clip, nexClip.OnGetAudioPcmLevelsResultListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onResultAvailable(ResultTask task, Task.Event completionCause, Object result) {
        // The raw ResultTask callback is narrowed by unchecked casts, so the task must produce a
        // PreviewData result.
        onPcmResult((ResultTask<PreviewData>) task, completionCause, (PreviewData) result);
    }

    public void onPcmResult(ResultTask<PreviewData> task, Task.Event completionCause, PreviewData result) {
        // Cleared before the listener check, so the clip is no longer marked as fetching PCM data
        // even when no listener was given.
        clip.m_gettingPcmData = false;
        if (listener != null)
            listener.onGetAudioPcmLevelsResult(result.getData());
    }
}
