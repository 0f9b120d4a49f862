package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Receiver for playback, export, clip and error notifications from the editor. onPlayStateChanged
 * passes the old state before the new one, and onErrorAt and onWarningAt add a time.
 */
public interface EditorEventCallback {
    void onPlayCompleted();

    void onTimeChanged(int time);

    void onSeekCompleted(int clipId, int timeMs);

    void onEditorError(NexEditor.ErrorCode errorCode);

    void onErrorAt(NexEditor.ErrorCode errorCode, int timeMs);

    void onErrorDetail(NexEditor.ErrorCode errorCode, int detailCode, int detailValue);

    void onPlayStateChanged(NexEditor.PlayState oldState, NexEditor.PlayState newState);

    void onReadyChanged(boolean ready);

    void onPrepared();

    void onClipChanged(int clipId);

    void onSizeChanged(int width, int height);

    void onEditorWarning(NexEditor.ErrorCode errorCode);

    void onWarningAt(NexEditor.ErrorCode errorCode, int timeMs);

    void onExportDone();

    void onPositionChanged(int frameId, int timeCode);

    void onExportError(NexEditor.ErrorCode errorCode);

    void onClipInfoReady();

    void onStopError(NexEditor.ErrorCode errorCode);

    void onFatalError(NexEditor.ErrorCode errorCode);
}
