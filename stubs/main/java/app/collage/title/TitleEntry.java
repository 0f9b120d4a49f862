// Plain stand-in for the video editor engine.
package app.collage.title;

public interface TitleEntry {
    String getId();

    String getContentTime(String format);
}
