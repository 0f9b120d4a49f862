// Plain stand-in for the video editor engine.
package app.collage.title;

public class TimeRange {
    public float start;
    public float end;
}
