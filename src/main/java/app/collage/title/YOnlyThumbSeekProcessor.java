/*
 * Forwards each Y-plane thumbnail to the caller, first replacing its timestamp with a matching
 * seek-table entry found through the clip. A cursor into the table starts at 0, is passed to each
 * lookup and moves one past every match, so the instance carries state from one callback to the
 * next and a reused instance continues from where the last run stopped.
 */
package app.collage.title;

import android.util.Log;

import app.mediainfo.preview.YOnlyThumbnailCallback;

import com.lanlaza.nexeditorsdk.nexClip;

public class YOnlyThumbSeekProcessor implements YOnlyThumbnailCallback {
    public final int[] seekTable;
    public final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener;
    public final nexClip clip;
    public int lastIndex;

    public YOnlyThumbSeekProcessor(nexClip nexClip, int[] seekTable, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        this.seekTable = seekTable;
        this.listener = listener;
        this.clip = nexClip;
        lastIndex = 0;
    }

    @Override
    public void onYThumbnail(byte[] yarray, int index, int totalCount, int timestamp) {
        if (yarray == null)
            Log.d("nexClip", "YonlyThumbTest processThumbnail : Y=null index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        else
            Log.d("nexClip", "YonlyThumbTest processThumbnail : Y=[" + yarray.length + "] index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);



        // The lookup starts from lastIndex; a negative result means no table entry is used.
        int i = clip.getIndexSeekTabNearTimeStamp(seekTable, lastIndex, timestamp);




        // On a match the frame is reported with the table time: with seekTable {0, 500, 1000} and
        // i = 1, timestamp becomes 500 and lastIndex 2; with no match the decoder timestamp and
        // lastIndex are kept.
        if(i >= 0 ){
            Log.d("nexClip", "YonlyThumbTest processThumbnail : timestamp =" + timestamp + ", seektable=" + seekTable[i]+ ", lastIndex=" + lastIndex + ", index=" + i);
            timestamp = seekTable[i];
            lastIndex = i + 1;
        }
        else{
            Log.d("nexClip", "YonlyThumbTest processThumbnail : timestamp =" + timestamp + ", lastIndex=" + lastIndex);

        }

        // The Y array is forwarded even when null, with index and totalCount unchanged.
        listener.onGetVideoClipIDR2YOnlyThumbnailsResult(
                nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Ok,
                yarray, index, totalCount, timestamp);
    }
}
