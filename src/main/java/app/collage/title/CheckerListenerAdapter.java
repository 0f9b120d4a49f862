/*
 * Forwards checker results from CheckerHost to a nexChecker listener as onCheckerCapsResult,
 * passing the integer result unchanged.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexChecker;

import app.collage.checker.CheckerHost;

public final class CheckerListenerAdapter implements CheckerHost.CheckerListener {
    public final nexChecker.nexCheckerListener listener;

    public CheckerListenerAdapter(nexChecker.nexCheckerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(CheckerHost checkerHost, int result) {
        this.listener.onCheckerCapsResult(result);
    }

    /**
     * Messages are dropped here, so only the result reaches the wrapped listener.
     */
    @Override
    public void onMessage(CheckerHost checkerHost, String errorString) {

    }
}
