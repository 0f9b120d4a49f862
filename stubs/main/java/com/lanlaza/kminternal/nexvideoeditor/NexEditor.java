// Plain stand-in for the video editor engine.
package com.lanlaza.kminternal.nexvideoeditor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;

public class NexEditor {
    public enum ErrorCode implements Task.TaskError {
        NONE, INVALID_STATE, GETCLIPINFO_USER_CANCEL, INPROGRESS_GETCLIPINFO, EDITOR_INSTANCE_DESTROYED,
        UNSUPPORT_AUDIO_CODEC, UNSUPPORT_AUDIO_PROFILE, UNSUPPORT_FORMAT, UNSUPPORT_MAX_RESOLUTION,
        UNSUPPORT_MIN_DURATION, UNSUPPORT_MIN_RESOLUTION, UNSUPPORT_VIDEIO_PROFILE, UNSUPPORT_VIDEO_CODEC,
        UNSUPPORT_VIDEO_FPS, UNSUPPORT_VIDEO_LEVEL;

        public int getValue() {
            return ordinal();
        }

        public boolean isError() {
            return this != NONE;
        }

        public static ErrorCode fromValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : INVALID_STATE;
        }

        @Override
        public String getMessage() {
            return name();
        }
    }

    public enum PlayState {
        NONE, IDLE, RUN, RECORD, PAUSE, RESUME;

        public int getValue() {
            return ordinal();
        }

        public static PlayState fromValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : NONE;
        }
    }

    public enum FastPreviewOption {
        left, top, right, bottom, swapv, cts, video360flag, video360_horizontal, video360_vertical
    }

    public interface FastPreviewBuilder {
        FastPreviewBuilder option(FastPreviewOption option, int value);

        FastPreviewBuilder displayArea(Rect rect);

        FastPreviewBuilder swapVertical(boolean verticallyFlipped);

        FastPreviewBuilder cts(int ctsRotation);

        FastPreviewBuilder video360(int horizontal, int vertical);

        void execute();
    }

    public abstract static class SetTimeListener {
        public abstract String getDescription();

        public abstract void onSetTimeFail(ErrorCode errorCode);

        public abstract void onSetTimeDone(int currentTime, int audioTime);
    }

    public abstract static class ResultListener {
        public abstract void onResult(ErrorCode errorCode);
    }

    public abstract static class TaskListener {
        public abstract void onSuccess();

        public abstract void onFail(ErrorCode errorCode);
    }

    /** Capture or export-done bitmap, or failure. */
    public abstract static class d_2 {
        public abstract void a(Bitmap bitmap);

        public abstract void a(ErrorCode errorCode);
    }

    /** Completion. */
    public abstract static class e_2 {
        public abstract void a(ErrorCode errorCode);
    }

    /** Export failure, progress in ms, done. */
    public abstract static class h {
        public abstract void a(ErrorCode errorCode);

        public abstract void a(int current);

        public abstract void a();
    }

    /** Seek done, failure, description. */
    public abstract static class o {
        public abstract void a(int width, int height);

        public abstract void a(ErrorCode errorCode);

        public abstract String a();
    }

    /** Surface changed. */
    public abstract static class p {
        public abstract void a();
    }

    public interface CaptureListener {
        void onCaptureFail(ErrorCode errorCode);
    }

    public interface OnGetClipInfoDoneListener {
        void onGetClipInfoDone(ErrorCode result, int tag);
    }

    public interface OnEditorDestroyedListener {
        void onEditorDestroyed();
    }

    public interface OnIdleListener {
        void onIdle();
    }

    public interface OnGetThumbDoneListener {
        void onGetThumbDone(int mode, int timeMS, int width, int height, int rowBytes, byte[] data, int index, int count, int tag);
    }

    private boolean captureInProgress;
    private ResultTask<Rect> surfaceSizeTask;

    public static void setCaptureInProgress(NexEditor editor, boolean inProgress) {
        editor.captureInProgress = inProgress;
    }

    /** No frame to capture here. */
    public static void captureFrame(NexEditor editor, CaptureListener listener) {
        editor.captureInProgress = false;
        listener.onCaptureFail(ErrorCode.INVALID_STATE);
    }

    public static void applyFastPreviewOptions(NexEditor editor, String options, int on) {
    }

    public static ResultTask<Rect> getSurfaceSizeTask(NexEditor editor) {
        return editor.surfaceSizeTask;
    }

    public static void setSurfaceSizeTask(NexEditor editor, ResultTask<Rect> task) {
        editor.surfaceSizeTask = task;
    }

    public void requestClipInfo(String path, int count, int tag) {
    }

    public void a(int uuidMode, byte[] uuid) {
    }

    public void a(h listener) {
    }

    /** Export; returns the export task. */
    public Task a(String path, int width, int height, int bitrate, long maxFileSize, int startTime, boolean flag, int option, int flags) {
        return new Task();
    }

    /** Export with a crop; returns the export task. */
    public Task a(String path, int width, int height, int bitrate, long maxFileSize, int startTime, boolean flag,
                  int cropX, int cropY, int cropWidth, int cropHeight, int cropFlags, int flags) {
        return new Task();
    }

    /** Face-detect crop of a clip (one-based index). */
    public void a(int clipIndex, int detected, Rect start, Rect end, Rect face) {
    }

    public void b() {
    }

    public void onByteArrayEvent(int p1, int p2, int p3, byte[] data, boolean flag) {
    }

    public void onClipInfoDone(ErrorCode result, int tag) {
    }

    public void onErrorCodeEvent(ErrorCode errorCode) {
    }

    public void onErrorCodeIntEvent(ErrorCode errorCode, int value) {
    }

    public void onBeforeError() {
    }

    public void onError(ErrorCode errorCode) {
    }

    public boolean interceptStopError(ErrorCode errorCode) {
        return false;
    }

    public boolean interceptStopDone() {
        return false;
    }

    public void onStopDone(ErrorCode errorCode) {
    }

    public void onIntEvent(int value) {
    }

    public void onIntPairEvent(int p1, int p2) {
    }

    public void onTripleIntEvent(int p1, int p2, int p3) {
    }

    public void onQuadIntEvent(int p1, int p2, int p3, int p4) {
    }

    public void onPlayStart() {
    }

    public void onSetTimeIgnored() {
    }

    public void onSetTimeDone(int currentTime, int audioTime) {
    }
}
