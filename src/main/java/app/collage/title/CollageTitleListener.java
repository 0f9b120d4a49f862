/*
 * Supplies the collage's title callbacks: it formats a collage time with a pattern from the
 * caller, rebuilds the first top draw info's title from the total time, and finds per-title
 * content time by id. The source and draw-info change callbacks do nothing.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexCollage;
import com.lanlaza.nexeditorsdk.nexDrawInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CollageTitleListener implements nexCollage.CollageInfoChangedListener {
    public final nexCollage collage;

    public CollageTitleListener(nexCollage collage) {
        this.collage = collage;
    }

    @Override
    public void SourceChanged(nexClip clip, nexClip clip1) {
    }

    @Override
    public String CollageTime(String format) {
        // Stamp the collage with the current date the first time it is asked for
        if (nexCollage.c(collage) == null) {
            nexCollage.a(collage, new Date());
        }

        // A malformed pattern makes SimpleDateFormat throw IllegalArgumentException.
        return new SimpleDateFormat(format).format(nexCollage.c(collage));
    }

    @Override
    public void TitleInfoChanged() {
        if (nexCollage.b(collage) != null) {
            // Refresh the title of the topmost draw info from the total time
            nexDrawInfo di = nexCollage.b(collage).getTopDrawInfo().get(0);
            di.setTitle(nexCollage.a(collage, nexCollage.b(collage).getTotalTime()));
            // The refreshed draw info is pushed only when this value is non-null.
            if (nexCollage.a(collage) != null)
                nexCollage.a(collage).updateDrawInfo(nexCollage.b(collage).getTopDrawInfo().get(0));
        }
    }

    @Override
    public void DrawInfoChanged(nexDrawInfo nexDrawInfo) {
    }

    @Override
    public String TitleInfoContentTime(String id, String format) {
        for (TitleEntry title : (List<TitleEntry>) nexCollage.d(collage)) {
            // With duplicate ids, the first match wins; a null id throws here.
            if (title.getId().compareTo(id) == 0) {
                return title.getContentTime(format);
            }
        }
        // An unknown id yields an empty string, not null.
        return "";
    }
}
