/*
 * Takes decoded thumbnail frames one at a time and writes the video ones (mode 1) to the
 * ThumbnailOutput given at construction, through ThumbnailGenerator.
 */
package app.mediainfo.preview;

import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;

import java.io.IOException;

public class DetailThumbnailCallback implements MediaInfo.ThumbOutputCallback {
    public final ThumbnailOutput output;

    public DetailThumbnailCallback(MediaInfo info, ThumbnailOutput output) {
        this.output = output;
    }

    @Override
    public void onThumbDone(int mode, int timeMS, int width, int height, int rowBytes, byte[] data, int index, int count) {
        if (mode != 1) {
            Log.d("MediaInfo", "getDetailThumbnails::onThumbDone() not video. mode=" + mode);
            return;
        }

        // Integer division truncates before the result is scaled. For example, width 160, height
        // 90 and rowBytes 57600 give 57600 / 14400 = 4, so 32 bits.
        int bitDepth = (rowBytes / (width * height)) * 8;
        try {
            ThumbnailGenerator.writeThumbnail(data, timeMS, width, height, bitDepth, index - 1, count, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
