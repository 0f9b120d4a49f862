/*
 * Turns a press-and-hold into repeated clicks: the click fires once on touch down, again after
 * initialDelay, and then every repeatInterval until the finger lifts, the gesture is cancelled or
 * the view becomes disabled. The Handler and the repeat runnable share pressedView as the state of
 * the current press.
 */
package app.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class AutoRepeatTouchListener implements View.OnTouchListener {
    public final View.OnClickListener clickListener;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper; construct
     * this listener on the UI thread.
     */
    public Handler handler = new Handler();
    public View pressedView;
    public final int repeatInterval;
    public int initialDelay;

    public Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressedView.isEnabled()) {
                // The next tick is scheduled before the click runs, so with initialDelay 400 and
                // repeatInterval 100, clicks fire at about 0, 400, 500 and 600 ms.
                handler.postDelayed(this, repeatInterval);
                clickListener.onClick(pressedView);
            } else {
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
            }
        }
    };

    public AutoRepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("null runnable");
        } else if (initialDelay < 0 || repeatInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        } else {
            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            this.clickListener = clickListener;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                pressedView = view;
                this.pressedView.setPressed(true);
                clickListener.onClick(view);
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(repeatRunnable);
                // the repeat runnable already released the view if it became disabled
                if (pressedView != null) {
                    pressedView.setPressed(false);
                }
                this.pressedView = null;
                return true;
        }

        // Other actions, such as moves, are not consumed, and the press continues until an up or
        // cancel arrives.
        return false;
    }
}
