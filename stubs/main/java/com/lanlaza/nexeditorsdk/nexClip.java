// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.mediainfo.preview.ThumbnailSource;

public class nexClip {
    public interface OnGetAudioPcmLevelsResultListener {
        void onGetAudioPcmLevelsResult(byte[] levels);
    }

    public interface OnGetVideoClipDetailThumbnailsListener {
        int kEvent_Ok = 0;
        int kEvent_Fail = 1;
        int kEvent_UserCancel = 2;
        int kEvent_Completed = 3;

        void onGetDetailThumbnailResult(int event, Bitmap bm, int index, int totalCount, int timestamp);
    }

    public interface OnLoadVideoClipThumbnailListener {
        int kEvent_Ok = 0;
        int kEvent_loadFail = 1;
        int kEvent_mustRetry = 2;

        void onLoadThumbnailResult(int event);
    }

    public interface OnGetVideoClipIDR2YOnlyThumbnailsListener {
        int kEvent_Ok = 0;
        int kEvent_Fail = 1;
        int kEvent_UserCancel = 2;
        int kEvent_Completed = 3;

        void onGetVideoClipIDR2YOnlyThumbnailsResult(int event, byte[] yarray, int index, int totalCount, int timestamp);
    }

    public boolean m_gettingPcmData;
    public boolean m_gettingThumbnails;
    public boolean m_getThumbnailsFailed;
    public ThumbnailSource mThumbnails;
    private final nexCrop crop = new nexCrop();

    /** Index of the seek-table entry near the timestamp, or -1 for none (no seek table here). */
    public int getIndexSeekTabNearTimeStamp(int[] table, int fromIndex, int timestamp) {
        return -1;
    }

    public nexCrop getCrop() {
        return crop;
    }

    public void setFaceDetectProcessed(boolean detected, Rect face) {
    }

    public String getPath() {
        return null;
    }
}
