/*
 * Finds a face in a clip's file on a background thread and turns the result into crop start, end
 * and face rectangles for that clip. doInBackground reuses or creates a FaceDetectResult cached by
 * content path, and onPostExecute hands it to applyFaceResult. That method removes the task from
 * the engine's async_facedetect_worker_list_ and scales the face rectangle to video pixels. It
 * then pads the rectangle and fits it to the app aspect ratio, stores the positions on the clip's
 * crop, and passes them to the engine's mVideoEditor with a detected flag.
 */
package app.collage.title;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexEngine;

import app.collage.media.analysis.face.detector.FaceDetectResult;

import java.io.File;

public class FaceDetectTask extends AsyncTask<String, Void, FaceDetectResult> {
    public final int videoWidth;
    public final int videoHeight;
    /**
     * Only the value 2 is tested: when no face is found, it makes the full frame the start
     * position, and any other value makes the full frame the end.
     */
    public final int faceMode;
    /**
     * The editor call receives clipIndex + 1, and index 0 also triggers an editor call before
     * detection.
     */
    public final int clipIndex;
    public final nexClip clip;
    public final nexEngine engine;

    public FaceDetectTask(nexEngine engine, int clipIndex, int videoWidth, int videoHeight, nexClip clip, int faceMode) {
        this.engine = engine;
        this.clipIndex = clipIndex;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.clip = clip;
        this.faceMode = faceMode;
    }

    /**
     * Reads only contentPath[0], so execute needs at least one path. A new result is cached under
     * that path, so later tasks for the same file skip detection.
     */
    @Override
    public FaceDetectResult doInBackground(String... contentPath) {
        Log.d("nexEngine", "Face Detection async thread start =" + contentPath[0]);
        if (this.clipIndex == 0) {
            engine.mVideoEditor.b();
        }
        // reuse a cached detection result for this path if one exists
        FaceDetectResult faceResult = FaceDetectResult
                .getCached(contentPath[0]);
        if (faceResult == null) {
            faceResult = new FaceDetectResult(new File(contentPath[0]), 1 << 0,
                    engine.getAppContext());
            FaceDetectResult
                    .putCached(contentPath[0], faceResult);
        }
        return faceResult;
    }

    @Override
    public void onCancelled() {
        Log.d("nexEngine", "Face Detection was cancelled");
    }

    @Override
    public void onPostExecute(FaceDetectResult faceResult) {
        applyFaceResult(faceResult);
    }

    /**
     * Removing this task first means the logged size counts only the tasks still pending.
     */
    public void applyFaceResult(FaceDetectResult faceResult) {
        engine.async_facedetect_worker_list_.remove(this);
        Log.d("nexEngine",
                "Face Detection worker list size:"
                        + engine.async_facedetect_worker_list_.size());
        RectF rf = new RectF();
        Rect facePos = new Rect();
        Rect unpaddedFacePos = new Rect();
        // Stays the full frame when no face is found. When a face is found, it is replaced by a
        // random three-quarter window.
        Rect startPos = new Rect(0, 0, videoWidth, videoHeight);
        faceResult.getFaceRect(rf);
        boolean detected = true;

            // Scaled by the video size: rf.left 0.25 at width 1920 gives x 480. facePos is padded
            // and fitted later, while unpaddedFacePos keeps this scaled rectangle.
            facePos.set((int) (rf.left * this.videoWidth),
                    (int) (rf.top * this.videoHeight),
                    (int) (rf.right * this.videoWidth),
                    (int) (rf.bottom * this.videoHeight));
            unpaddedFacePos.set((int) (rf.left * this.videoWidth),
                    (int) (rf.top * this.videoHeight),
                    (int) (rf.right * this.videoWidth),
                    (int) (rf.bottom * this.videoHeight));
            // An empty rectangle means no face. The window becomes three quarters of the frame,
            // offset by less than a quarter so it stays inside: at 1920x1080 it is 1440x810,
            // shifted by under 480x270.
            if (facePos.isEmpty()) {
                detected = false;
                facePos.set(0, 0, (this.videoWidth * 3) / 4,
                        (this.videoHeight * 3) / 4);
                facePos.offset((int) (this.videoWidth * Math.random() / 4.0),
                        (int) (this.videoHeight * Math.random() / 4.0));
                Log.d("nexEngine", "Face Detection Empty ");

            } else {
                // Pads to at least a quarter of the frame on each axis, split evenly. A 300-wide
                // face at 1920 gives addSpace 180, adds 90 per side and ends at 480 wide. A
                // difference under 2 is skipped because half of it rounds to 0.
                int addSpace = this.videoWidth / 4 - facePos.width();
                if (addSpace >= 2) {
                    facePos.left -= addSpace / 2;
                    facePos.right += addSpace / 2;
                    Log.d("nexEngine", "Face Detection width addSpace>0 ");
                }
                addSpace = this.videoHeight / 4 - facePos.height();
                if (addSpace >= 2) {
                    facePos.top -= addSpace / 2;
                    facePos.bottom += addSpace / 2;
                    Log.d("nexEngine", "Face Detection height addSpace>0 ");
                }
                clip.getCrop().growToAspect(facePos, nexApplicationConfig.getAspectRatio());
                // intersect clips facePos to the frame. A random two-thirds window replaces it
                // only when it misses the frame entirely.
                if (!facePos.intersect(0, 0, this.videoWidth, this.videoHeight)) {
                    facePos.set(0, 0, this.videoWidth * 2 / 3,
                            this.videoHeight * 2 / 3);
                    Log.d("nexEngine", "Face Detection insect not ");
                    facePos.offset(
                            (int) (this.videoWidth * Math.random() / 3.0),
                            (int) (this.videoHeight * Math.random() / 3.0));

                }
                startPos.set(0, 0, (this.videoWidth * 3) / 4,
                        (this.videoHeight * 3) / 4);
                startPos.offset((int) (this.videoWidth * Math.random() / 4.0),
                        (int) (this.videoHeight * Math.random() / 4.0));
            }

            if (detected) {
                clip.getCrop().shrinkToAspect(facePos, nexApplicationConfig.getAspectRatio());
                clip.getCrop().shrinkToAspect(unpaddedFacePos, nexApplicationConfig.getAspectRatio());
                Log.d("nexEngine", "Face Detection aync true  ");
                if (engine.bLetterBox) {
                    // widen the end area by a quarter of its size on each side
                    int widthQuarter = (facePos.right - facePos.left) / 4;
                    facePos.left -= widthQuarter;
                    facePos.right += widthQuarter;
                    int heightQuarter = (facePos.bottom - facePos.top) / 4;
                    facePos.top -= heightQuarter;
                    facePos.bottom += heightQuarter;
                    clip.getCrop().growToAspect(facePos,  nexApplicationConfig.getAspectRatio());
                }
                // The positions are stored on the crop and read back through the raw getters into
                // the same rectangles, so the editor receives the crop's stored values rather than
                // the local ones.
                clip.getCrop().setStartPosition(startPos);
                clip.getCrop().setEndPosition(facePos);
                clip.getCrop().setFacePosition(unpaddedFacePos);

                clip.getCrop().getStartPositionRaw(startPos);
                clip.getCrop().getEndPositionRaw(facePos);
                clip.getCrop().getFacePositionRaw(unpaddedFacePos);

                // The second argument is 1 here and 0 in the no-face call below.
                engine.mVideoEditor.a(clipIndex + 1,
                        1, startPos, facePos, unpaddedFacePos);

            } else {
                // With no face, startPos is still the full frame and facePos the random window.
                // Mode 2 keeps the full frame as the start, grown to the aspect ratio, and the
                // window as the end. Other modes store the window as the start and the full frame
                // as the end, both shrunk.
                if (faceMode == 2) {
                    clip.getCrop().shrinkToAspect(facePos, nexApplicationConfig.getAspectRatio());
                    clip.getCrop().growToAspect(startPos,  nexApplicationConfig.getAspectRatio());
                    clip.getCrop().setStartPosition(startPos);
                    clip.getCrop().setEndPosition(facePos);
                    clip.getCrop().setFacePosition(unpaddedFacePos);
                    clip.getCrop().getStartPositionRaw(startPos);
                    clip.getCrop().getEndPositionRaw(facePos);
                    clip.getCrop().getFacePositionRaw(unpaddedFacePos);
                } else {
                    clip.getCrop().shrinkToAspect(facePos, nexApplicationConfig.getAspectRatio());
                    clip.getCrop().shrinkToAspect(startPos, nexApplicationConfig.getAspectRatio());
                    clip.getCrop().setStartPosition(facePos);
                    clip.getCrop().setEndPosition(startPos);
                    clip.getCrop().setFacePosition(unpaddedFacePos);

                    // The readback keeps each rectangle in its own variable, so facePos holds the
                    // stored start and startPos the stored end.
                    clip.getCrop().getStartPositionRaw(facePos);
                    clip.getCrop().getEndPositionRaw(startPos);
                    clip.getCrop().getFacePositionRaw(unpaddedFacePos);
                }
                Log.d("nexEngine", "Face Detection aync false  ");

                engine.mVideoEditor.a(clipIndex + 1,
                        0, startPos, facePos, unpaddedFacePos);
            }
            // Runs in both branches. Without a face, unpaddedFacePos is still the empty scaled rect.
            clip.setFaceDetectProcessed(detected, unpaddedFacePos);


        Log.d("nexEngine", "Face Detection aync thread end =" + clip.getPath());
    }
}
