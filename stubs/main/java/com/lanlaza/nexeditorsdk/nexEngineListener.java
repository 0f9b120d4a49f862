// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

public interface nexEngineListener {
    void onStateChange(int oldState, int newState);

    void onSetTimeDone(int currentTime);

    void onSetTimeFail(int err);

    void onSetTimeIgnored();

    void onTimeChange(int currentTime);

    void onPlayStart();

    void onPlayEnd();

    void onPlayFail(int err, int clipId);

    void onEncodingProgress(int percent);

    void onEncodingDone(boolean isError, int result);

    void onCheckDirectExport(int result);

    void onFastPreviewStartDone(int err, int startTime, int endTime);

    void onFastPreviewStopDone(int err);

    void onFastPreviewTimeDone(int err);

    void onPreviewPeakMeter(int left, int right);

    void onClipInfoDone();

    void onSeekStateChanged(boolean isSeeking);

    void onProgressThumbnailCaching(int progress, int maxValue);
}
