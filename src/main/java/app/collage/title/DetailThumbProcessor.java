/*
 * Forwards each decoded detail thumbnail to the caller's listener as a kEvent_Ok result, after
 * logging either its size and bitmap config or that it was null.
 */
package app.collage.title;

import android.graphics.Bitmap;
import android.util.Log;

import app.collage.core.media.preview.DetailThumbnailCallback;

import com.lanlaza.nexeditorsdk.nexClip;

public class DetailThumbProcessor implements DetailThumbnailCallback {

    public final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    public DetailThumbProcessor(nexClip nexClip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.listener = listener;
    }


    @Override
    public void processThumbnail(Bitmap bm, int index, int totalCount, int timestamp) {
        if (bm == null)
            Log.d("nexClip", "detailThumbTest processThumbnail : bm=null index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        else
            Log.d("nexClip", "detailThumbTest processThumbnail : bm=[" + bm.getWidth() + "x" + bm.getHeight() + " cfg=" + bm.getConfig().name() + "] index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        // The bitmap is passed on even when null, so the listener must accept a kEvent_Ok with no
        // image; index, totalCount and timestamp are passed through unchanged.
        listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Ok, bm, index, totalCount, timestamp);
    };
}
