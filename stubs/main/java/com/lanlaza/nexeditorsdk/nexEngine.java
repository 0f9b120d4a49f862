// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

import java.util.ArrayList;
import java.util.List;

public class nexEngine {
    public enum FastPreviewOption {
        normal, brightness, contrast, saturation, adj_brightness, adj_contrast, adj_saturation, tintColor, cts
    }

    public enum OverlayCommand { clear, upload, lock, unlock }

    public static final class nexErrorCode {
        private final int value;

        private nexErrorCode(int value) {
            this.value = value;
        }

        public static nexErrorCode fromValue(int value) {
            return new nexErrorCode(value);
        }

        @Override
        public String toString() {
            return "nexErrorCode(" + value + ")";
        }
    }

    public interface OnCaptureListener {
        void onCapture(Bitmap bitmap);

        void onCaptureFail(nexErrorCode error);
    }

    public interface OnCompletionListener {
        void onComplete(int error);
    }

    public interface OnSeekCompletionListener {
        void onSeekComplete(int error, int width, int height);
    }

    public interface OnSurfaceChangeListener {
        void onSurfaceChanged();
    }

    public static boolean sTranscodeMode;
    public static nexEngineListener sTranscodeListener;
    public static nexProject sTranscodeProject;
    public static int sExportVideoTrackUUIDMode;

    public int mId;
    /** 1 = idle, 2 = exporting. */
    public int mState;
    public boolean cacheSeekMode;
    public NexEditor.PlayState mPlayState;
    public nexEngineListener mEventListener;
    public boolean mForceMixExportMode;
    public int mExportTotalTime;
    public int mCurrentPlayTime;
    public nexProject mProject;
    public boolean bNeedScaling;
    public boolean bLetterBox;
    public NexEditor mVideoEditor;
    public String mExportFilePath;
    public int mEncodeWidth;
    public int mEncodeHeight;
    public int mEncodeBitrate;
    public long mEncodeMaxFileSize;
    public final List<Object> async_facedetect_worker_list_ = new ArrayList<>();
    public OnSurfaceChangeListener m_onSurfaceChangeListener;

    public void resolveProject(boolean a, boolean b) {
    }

    public void loadEffectsInEditor(boolean load) {
    }

    public void setEditorListener() {
    }

    public Context getAppContext() {
        return null;
    }

    public void updateDrawInfo(nexDrawInfo drawInfo) {
    }

    public void removeClip(int clipPosition) {
    }

    public void updateProject() {
    }
}
