// Plain stand-in for the video editor engine.
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import app.mediainfo.preview.PreviewData;
import app.mediainfo.preview.ThumbnailSource;

public class MediaInfo {
    public interface ThumbOutputCallback {
        void onThumbDone(int mode, int timeMS, int width, int height, int rowBytes, byte[] data, int index, int count);
    }

    public interface ThumbCallback<R, E> {
        void onEditorAsyncDone(ThumbTask<R, E> task, NexEditor.ErrorCode resultCode);
    }

    public interface RequestCallback<R, P> {
        void onRequestHandled(EditorRequest<R, P> request, NexEditor.ErrorCode resultCode);
    }

    public static class ThumbTask<R, E> extends ResultTask<R> {
        public int retryCount;
        private final int taskId = ++tagCounter;

        public int getTaskId() {
            return taskId;
        }

        public static void notifyClipInfoDone(ThumbTask task, NexEditor.ErrorCode result) {
        }

        public static void notifyThumbDone(ThumbTask task, int mode, int timeMS, int width, int height, int rowBytes, byte[] data, int index, int count) {
        }
    }

    public static class EditorRequest<R, P> extends ResultTask<R> {
        private final MediaInfo mediaInfo;

        public EditorRequest(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        public static MediaInfo getMediaInfo(EditorRequest request) {
            return request.mediaInfo;
        }
    }

    public static class EditorResult {
    }

    public static class ThumbResult {
        public Bitmap bitmap;
        public int frameWidth;
        public int frameHeight;
        public int[] thumbnailTimes;
    }

    public static class ThumbnailData {
        public final Bitmap bitmap;
        public final int width;
        public final int height;
        public final int[] times;

        public ThumbnailData(int width, int height, int[] times, Bitmap bitmap) {
            this.width = width;
            this.height = height;
            this.times = times;
            this.bitmap = bitmap;
        }
    }

    private static SparseArray<ThumbTask> taskMap = new SparseArray<>();
    private static Queue<ThumbTask> pendingQueue = new ArrayDeque<>();
    private static final Queue<ThumbTask> retryQueue = new ArrayDeque<>();
    private static final Queue<EditorRequest> previewRequestQueue = new ArrayDeque<>();
    private static final Queue<ResultTask<ThumbnailSource>> thumbnailRequestQueue = new ArrayDeque<>();
    private static int tagCounter;

    private final String path;
    private final ThumbTask<PreviewData, EditorResult> pendingTask = new ThumbTask<>();
    private final ResultTask<ThumbnailSource> requestTask = new ResultTask<>();

    public MediaInfo(String path) {
        this.path = path;
    }

    public static SparseArray<ThumbTask> getTaskMap() {
        return taskMap;
    }

    public static void setTaskMap(SparseArray<ThumbTask> map) {
        taskMap = map;
    }

    public static Queue<ThumbTask> getPendingQueue() {
        return pendingQueue;
    }

    public static void setPendingQueue(Queue<ThumbTask> queue) {
        pendingQueue = queue;
    }

    public static void setTagCounter(int counter) {
        tagCounter = counter;
    }

    public static Queue<ThumbTask> getRetryQueue() {
        return retryQueue;
    }

    public static Queue<EditorRequest> getPreviewRequestQueue() {
        return previewRequestQueue;
    }

    public static Queue<ResultTask<ThumbnailSource>> getThumbnailRequestQueue() {
        return thumbnailRequestQueue;
    }

    /** No editor instance in this stand-in. */
    public static NexEditor getEditor() {
        return null;
    }

    public static void releaseEditor() {
    }

    public static void processNextTask() {
    }

    public static void processThumbnailRequests() {
    }

    public static void markPreviewRequestDone() {
    }

    public static ThumbTask<PreviewData, EditorResult> getPendingTask(MediaInfo info) {
        return info.pendingTask;
    }

    public static String getSourcePath(MediaInfo info) {
        return info.path;
    }

    public static int getThumbnailCount(MediaInfo info) {
        return 0;
    }

    public static File getPreviewFile(MediaInfo info) {
        return new File(info.path + ".preview");
    }

    public static ResultTask<PreviewData> loadPreview(MediaInfo info) {
        return new ResultTask<>();
    }

    public static ResultTask<ThumbnailSource> getRequestTask(MediaInfo info) {
        return info.requestTask;
    }

    public static ResultTask<ThumbnailSource> getThumbnailRequest(MediaInfo info) {
        return info.requestTask;
    }

    public static Task getJpegConversionTask(MediaInfo info) {
        return new Task();
    }

    public static Object getThumbnailParams(MediaInfo info) {
        return null;
    }

    public static ResultTask<ThumbResult> startTask(MediaInfo info, Object params) {
        return new ResultTask<>();
    }
}
