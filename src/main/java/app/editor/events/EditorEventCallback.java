package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Receiver for playback, export, clip and error notifications from the editor. onPlayStateChanged
 * passes the old state before the new one, and onPlayFail and onCheckDirectExport add a time.
 */
public interface EditorEventCallback {
    void onSetTimeIgnored();

    void onTimeChanged(int time);

    void onProgressThumbnailCaching(int progress, int maxValue);

    void onFastPreviewTimeDone(NexEditor.ErrorCode errorCode);

    void onPlayFail(NexEditor.ErrorCode errorCode, int timeMs);

    void onFastPreviewStartDone(NexEditor.ErrorCode errorCode, int startTime, int endTime);

    void onPlayStateChanged(NexEditor.PlayState oldState, NexEditor.PlayState newState);

    void onSeekStateChanged(boolean isSeeking);

    void onPlayEnd();

    void onSetTimeDone(int currentTime);

    void onPreviewPeakMeter(int left, int right);

    void onFastPreviewStopDone(NexEditor.ErrorCode errorCode);

    void onCheckDirectExport(NexEditor.ErrorCode errorCode, int timeMs);

    void onPlayStart();

    void onEncodingProgress(int progress, int total);

    void onExportError(NexEditor.ErrorCode errorCode);

    void onClipInfoReady();

    void onEncodingDone(NexEditor.ErrorCode errorCode);

    void onSetTimeFail(NexEditor.ErrorCode errorCode);
}
