// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class nexCollage {
    public interface CollageInfoChangedListener {
        String CollageTime(String format);

        void DrawInfoChanged(nexDrawInfo drawInfo);

        String TitleInfoContentTime(String id, String format);

        void TitleInfoChanged();

        void SourceChanged(nexClip oldClip, nexClip newClip);
    }

    private Date date;
    private final List titleInfos = new ArrayList();

    /** No engine or project is attached to this stand-in. */
    public static nexEngine a(nexCollage collage) {
        return null;
    }

    public static void a(nexCollage collage, Date date) {
        collage.date = date;
    }

    public static String a(nexCollage collage, int totalTime) {
        return String.valueOf(totalTime);
    }

    public static nexProject b(nexCollage collage) {
        return null;
    }

    public static Date c(nexCollage collage) {
        return collage.date;
    }

    public static List d(nexCollage collage) {
        return collage.titleInfos;
    }
}
