/*
 * Bridges per-frame thumbnail callbacks to the SDK's detail-thumbnail listener, logging each
 * frame's size and config, or that it is missing, and forwarding it with kEvent_Ok. The clip
 * passed to the constructor is not kept.
 */
package app.collage.title;

import android.graphics.Bitmap;
import android.util.Log;

import app.collage.core.media.preview.DetailThumbnailCallback;
import com.lanlaza.nexeditorsdk.nexClip;

public class DetailThumbnailAdapter implements DetailThumbnailCallback {
    public final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    public DetailThumbnailAdapter(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void processThumbnail(Bitmap bm, int index, int totalCount, int timestamp) {
        // A null bitmap is still forwarded with kEvent_Ok; this branch only keeps the log line
        // from reading the size and config of a missing bitmap.
        if (bm == null) {
            Log.d("nexClip", "detailThumbTest processThumbnail : bm=null index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        } else {
            Log.d("nexClip", "detailThumbTest processThumbnail : bm=[" +bm.getWidth()+"x"+bm.getHeight()+" cfg="+bm.getConfig().name()+"] index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        }
        listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Ok, bm, index, totalCount, timestamp);
    }
}
