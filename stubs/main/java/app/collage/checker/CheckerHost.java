// Plain stand-in for the video editor engine.
package app.collage.checker;

public class CheckerHost {
    public interface CheckerListener {
        void onResult(CheckerHost checkerHost, int result);

        void onMessage(CheckerHost checkerHost, String message);
    }
}
