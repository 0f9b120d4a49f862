// Plain stand-in for the video editor engine.
package app.collage.title;

public class TimeRangeGroup {
}
