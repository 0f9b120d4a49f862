/*
 * Turns editor seek callbacks into onSeekComplete calls. Success reports code 0 with the output
 * width and height, and failure reports the error value with size 0 by 0.
 */
package app.collage.title;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class SeekCompletionAdapter extends NexEditor.o {
    public final nexEngine.OnSeekCompletionListener seekListener;

    public SeekCompletionAdapter(nexEngine engine, nexEngine.OnSeekCompletionListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void a(int outWidth, int outHeight) {
        // Both callbacks skip a null listener, so a listener is optional.
        if (seekListener != null) {
            seekListener.onSeekComplete(0, outWidth, outHeight);
        }
    }

    @Override
    public void a(NexEditor.ErrorCode error) {
        if (seekListener != null) {
            seekListener.onSeekComplete(error.getValue(), 0, 0);
        }
    }

    @Override
    public String a() {
        return "seekIDROnly";
    }
}
