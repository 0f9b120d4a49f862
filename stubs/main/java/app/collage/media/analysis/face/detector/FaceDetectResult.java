// Plain stand-in for the video editor engine.
package app.collage.media.analysis.face.detector;

import android.content.Context;
import android.graphics.RectF;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FaceDetectResult {
    private static final Map<String, FaceDetectResult> cache = new HashMap<>();

    public FaceDetectResult(File file, int flags, Context context) {
    }

    public static synchronized FaceDetectResult getCached(String path) {
        return cache.get(path);
    }

    public static synchronized void putCached(String path, FaceDetectResult result) {
        cache.put(path, result);
    }

    /** No detector runs, so no face is found. */
    public void getFaceRect(RectF out) {
        out.setEmpty();
    }
}
