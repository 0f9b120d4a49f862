/*
 * A SeekBar that draws its own bar without calling the SeekBar drawing code. It paints a
 * half-transparent background, then a filled rectangle from the left edge to progressPx,
 * crossfading between the fill and highlight colors while a finger is down. setProgress and user
 * drags go through updateProgress, which turns progress into a pixel width. The smooth path hands
 * that change to ProgressAnimator, which re-posts itself to the view each frame and reports pixel
 * values back through a listener. The view registers itself as the platform SeekBar listener and
 * forwards callbacks to whatever listener the caller sets.
 */
package com.lanlaza.app.singplay.view;

import android.support.v4.widget.ScrollerCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

import app.ui.constants.AppStyleables;

import java.lang.ref.WeakReference;

public class KaraokeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public int backgroundColor;
    public int fillColor;
    public int highlightColor;

    /**
     * Moves an int from startValue to startValue + delta with a linear ScrollerCompat, one step
     * per posted run(). It holds the view through a WeakReference, and run() aborts the scroller
     * once that reference is cleared.
     */
    public static class ProgressAnimator implements Runnable {
        public interface ValueListener {
            void onValueChanged(int value);
        }
        public final ScrollerCompat scroller;
        public final WeakReference<View> viewRef;
        public int startValue;
        public int delta;
        public boolean stopped;
        public int currentValue;
        public ValueListener listener;

        public ProgressAnimator(View view) {
            viewRef = new WeakReference<>(view);
            scroller = ScrollerCompat.create(view.getContext(), new LinearInterpolator());
        }

        /**
         * If from equals to, it returns before touching any state, so the previous listener and
         * stopped flag stay as they were. Worked durations: a delta of 8 gives 8 * 300 = 2400 ms,
         * a delta of 11 gives 2000 - 33 = 1967 ms, and a delta of 500 gives 500 ms.
         */
        public void startAnimation(int from, int to, ValueListener listener) {
            if (from == to)
                return;
            this.startValue = from;
            this.delta = (to - startValue);
            this.listener = listener;
            this.stopped = false;
            // Short distances animate slower per pixel; longer ones shrink the duration.
            int time = (Math.abs(delta) <= 10) ? Math.abs(delta) * 300 : (2000 - Math.abs(delta) * 3);
            // Only the magnitude is scrolled along X from 0. run() puts the sign back by
            // multiplying with delta / |delta|.
            scroller.startScroll(0, 0, Math.abs(delta), 0, time);
            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
                // Posting this runs the first step on the view's UI thread. Without a live view,
                // nothing is scheduled.
                view.post(this);
            }
        }

        public boolean isRunning() {
            return !scroller.isFinished();
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            final View view = viewRef.get();
            if (view == null) {
                scroller.abortAnimation();
                return;
            }
            view.invalidate();

            if (scroller.computeScrollOffset()) {
                // The sign comes from delta and the size from getCurrX(): with delta -20 and getCurrX() at 5,
                // value is startValue - 5.
                int value = startValue + (int) ((float) delta * scroller.getCurrX() / Math.abs(delta));
                if (currentValue != value) {
                    currentValue = value;
                    if (listener != null) {
                        listener.onValueChanged(value);
                    }
                }
                view.post(this);
            } else {
                // Once the scroller reports it has finished, the last value is forced to exactly
                // startValue + delta. The listener gets one final call only if integer truncation
                // left the value short of that.
                if (currentValue != startValue + delta) {
                    currentValue = startValue + delta;
                    if (listener != null) {
                        listener.onValueChanged(currentValue);
                    }
                }
            }
        }

        /**
         * Setting stopped makes any run() that is already posted return at once. Aborting the
         * scroller makes isRunning() report false.
         */
        public void stop() {
            stopped = true;
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }
    }

    /**
     * This constructor reads no styled attributes. The color fields keep 0, so the background
     * draws as half-transparent black and the fill as transparent black.
     */
    public KaraokeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public KaraokeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Paint paint;
    /**
     * Ranges from 0 to 255. It sets the highlight alpha, and 255 minus it sets the fill alpha.
     */
    public float overlayAlpha = 0;
    public ProgressAnimator animator;

    /**
     * Styleable index 0 is the max (default 100), 1 is the background color (white), 2 is the fill
     * (black) and 3 is the highlight (black).
     */
    public KaraokeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.KaraokeSeekBar);
        if (typedArray != null) {
            backgroundColor = typedArray.getColor(1, Color.WHITE);
            fillColor = typedArray.getColor(2, Color.BLACK);
            highlightColor = typedArray.getColor(3, Color.BLACK);
            setMax(typedArray.getInt(0, 100));
            typedArray.recycle();
        }

        init(context);
    }

    public final void init(Context context) {
        animator = new ProgressAnimator(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setIndeterminate(false);
        // It must call super, because this class's own setOnSeekBarChangeListener only stores the
        // listener in progressListener and never registers it.
        super.setOnSeekBarChangeListener(this);
    }

    public boolean touching;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Width in pixels of the filled part, from 0 to getWidth(). It is written by updateProgress or
     * by the animator's listener.
     */
    public int progressPx;
    @Override
    public void onDraw(Canvas canvas) {
        // The background's own alpha is ignored and replaced with 128.
        paint.setColor(Color.argb(128, (backgroundColor >> 16) & 0xff, (backgroundColor >> 8) & 0xff, backgroundColor & 0xff));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // With overlayAlpha at 100, the fill draws at alpha 155 and the highlight at alpha 100
        // over the same rectangle.
        if (255.f - overlayAlpha > 0) {
            paint.setColor(Color.argb((int) (255.f - overlayAlpha), (fillColor >> 16) & 0xff, (fillColor >> 8) & 0xff, fillColor & 0xff));
            canvas.drawRect(0, 0, progressPx, getHeight(), paint);
        }

        if (overlayAlpha > 0) {
            paint.setColor(Color.argb((int) overlayAlpha, (highlightColor >> 16) & 0xff, (highlightColor >> 8) & 0xff, highlightColor & 0xff));
            canvas.drawRect(0, 0, progressPx, getHeight(), paint);
        }

        // Each frame moves 2.5, so a full fade takes 102 frames, and 102 * 2.5 lands exactly on
        // 255 or 0. postInvalidate keeps frames coming until that limit is reached.
        if (touching && overlayAlpha < 255) {
            overlayAlpha += 2.5f;
            postInvalidate();
        } else if (!touching && overlayAlpha > 0) {
            overlayAlpha -= 2.5f;
            postInvalidate();
        }
    }

    public SeekBar.OnSeekBarChangeListener progressListener;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes already go through the overridden setProgress. Only user drags need
        // handling here, and only those are forwarded.
        if (!fromUser) {
            return;
        }

        updateProgress(progress, false);

        if (progressListener != null) {
            progressListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * The listener is only stored. It is called from this view's own callbacks, and progress
     * changes reach it only when they come from the user.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.progressListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateProgress(progress, false);
    }

    public synchronized void setProgressSmooth(int progress) {
        super.setProgress(progress);
        updateProgress(progress, true);
    }

    public final synchronized void updateProgress(int progress, boolean smooth) {
        // Example: progress 30, width 600 and max 100 give 30 * 600 / 100 = 180 px. It multiplies
        // before dividing to avoid integer loss. Before layout the width is 0, so the target is 0.
        int targetProgressPx = (getMax() > 0) ? (progress * getWidth() / getMax()) : 0;
        if (targetProgressPx == progressPx)
            return;

        if (smooth) {
            // The listener only stores the value. ProgressAnimator.run() invalidates the view on
            // each step.
            animator.startAnimation(progressPx, targetProgressPx, new ProgressAnimator.ValueListener() {
                @Override
                public void onValueChanged(int value) {
                    progressPx = value;
                }
            });
        } else {
            // A running animation is stopped so its later steps cannot overwrite the width that
            // was just set.
            if (animator.isRunning()) animator.stop();
            progressPx = targetProgressPx;
            invalidate();
        }

    }
}
