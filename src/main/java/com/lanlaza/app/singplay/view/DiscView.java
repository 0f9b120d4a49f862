/*
 * Draws a rotating circular album-art disc with an optional circular progress ring, and animates
 * the rotation. SpinAnimator holds the angle as the x position of a ScrollerCompat that scrolls
 * from the current angle to 360. Its Runnable reposts itself on the view and invalidates each
 * frame, so onDraw reads the angle through getAngle and rotates the canvas. resumeSpin starts
 * endless turns, while pauseSpin and stopAfterRound switch to a fast final turn that ends at 360
 * and then reports onSpinFinished. All layout sizes are fixed dp bases that are scaled by the
 * actual view size at draw time.
 */
package com.lanlaza.app.singplay.view;

import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.ScrollerCompat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.ui.constants.AppStyleables;
import app.util.Logger;
import app.audio.decode.BitmapUtils;

import com.lanlaza.app.singplay.R;

import java.lang.ref.WeakReference;

public class DiscView extends ImageView {
    public static final String TAG = DiscView.class.getSimpleName();

    /**
     * Callbacks from SpinAnimator: onSpinStarted on every start(), including each automatic next
     * turn, and onSpinFinished when a finishing turn begun by finish() completes. onSpinStarted
     * can receive null once the weakly held view is gone.
     */
    public interface SpinListener {
        void onSpinStarted(View view);
        void onSpinFinished(View view);
    }

    /**
     * Runnable that steps the spin on the view's message queue. The scroller's x position is the
     * rotation angle in degrees, always running toward 360. returning marks the fast final turn,
     * so its end notifies the listener instead of starting another turn. The view is held through
     * a WeakReference, and run stops once it has been cleared.
     */
    public static class SpinAnimator implements Runnable {
        public boolean returning;
        public final WeakReference<View> viewRef;
        public final ScrollerCompat scroller;
        public boolean stopped;
        public SpinListener listener;

        public SpinAnimator(Context context, View view) {
            viewRef = new WeakReference<>(view);
            scroller = ScrollerCompat.create(context, new LinearInterpolator());
        }

        public void setListener(SpinListener listener) {
            this.listener = listener;
        }

        /**
         * True while the scroller has distance left, in either a normal or a finishing turn; false
         * after an abort or a completed scroll.
         */
        public boolean isRunning() {
            return !scroller.isFinished();
        }

        /**
         * Begins a turn at the current angle (0 if idle) that always ends at 360, with a duration
         * that scales with the remaining arc. For example, from 90 degrees it covers 270 degrees
         * in 270 * 3000 / 360 = 2250 ms. Reading the angle before aborting keeps the disc from
         * jumping back. Clearing returning means a call during a finishing turn turns it back into
         * normal spinning.
         */
        public void start() {
            int startPos = 0;
            if (!scroller.isFinished()) {
                startPos = scroller.getCurrX();
                scroller.abortAnimation();
            }

            stopped = false;
            returning = false;
            // Spin from the current angle up to a full turn, 3000 ms per revolution
            scroller.startScroll(startPos, 0, 360 - startPos, 0, (360 - startPos) * 3000 / 360);
            View view = viewRef.get();
            if (view != null) {
                // Removing any pending posts of this Runnable first keeps a single frame loop
                // queued, so repeated start calls don't multiply the stepping.
                view.removeCallbacks(this);
                view.invalidate();
                view.post(this);
            }
            // The listener is called even when the view has been cleared, in which case it
            // receives null.
            if (listener != null) {
                listener.onSpinStarted(view);
            }
        }

        /**
         * Replaces the rest of the current turn with a fast run to 360; from 180 degrees this
         * takes 180 * 300 / 360 = 150 ms. It does nothing when idle or already finishing, so
         * repeated calls don't restart the final turn.
         */
        public void finish() {
            if (!scroller.isFinished() && !returning) {
                int startPos = scroller.getCurrX();
                scroller.abortAnimation();
                // Finish the current turn quickly, 300 ms per revolution
                scroller.startScroll(startPos, 0, 360 - startPos, 0, (int) ((360f - startPos) * 300 / 360f));
                View view = viewRef.get();
                if (view != null) {
                    view.removeCallbacks(this);
                    view.post(this);
                }
                stopped = false;
                // Makes the end of this scroll report onSpinFinished rather than start another
                // turn.
                returning = true;
            }
        }

        @Override
        public void run() {
            if (stopped) return;
            View view = viewRef.get();
            if (view == null) return;
            // A hidden view ends the loop. The scroller is aborted and nothing is reposted, so
            // isRunning turns false and no listener callback fires; spinning resumes only through
            // a later start.
            if (view.getVisibility() != VISIBLE) {
                scroller.abortAnimation();
                return;
            }

            if (scroller.computeScrollOffset()) {
                view.invalidate();
                view.post(this);
            } else if (!returning) {
                // A full turn is done: start the next one
                start();
            } else {
                returning = false;
                if (listener != null) {
                    listener.onSpinFinished(view);
                }
            }
        }

        /**
         * Current angle in degrees, from the turn's start up to 360. onDraw rotates by it, and 360
         * draws the same as 0.
         */
        public int getAngle() {
            return scroller.getCurrX();
        }
    }

    /**
     * Progress scale: the ring sweeps progress * 360 / max degrees. init overwrites it from the
     * styled attributes.
     */
    public int max = 1000;                             // 기본값
    public int progress;
    public boolean progressEnabled;
    public int trackColor;
    public int progressColor;
    /**
     * Start of the progress arc in Canvas degrees; -90 is the top of the ring, and the arc sweeps
     * clockwise from there.
     */
    public int startAngle = -90;

    public Paint bitmapPaint;
    public Paint strokePaint;
    public SpinAnimator spinAnimator;
    public Drawable defaultAlbumArt;
    public Drawable topCoatDrawable;

    public Drawable overlayDrawable;

    public RoundedBitmapDrawable albumArtDrawable;

    /**
     * Pixel inset subtracted from both sides of the album art before scaling, which shrinks the
     * art inside the topcoat.
     */
    public int padding = 0;

    /**
     * Base sizes in pixels, 148 dp for the whole disc and 142 dp for the album art. Drawing scales
     * them by the ratio of the actual view size to the base size.
     */
    public final int baseWidth;
    public final int baseHeight;
    public final int albumWidth;
    public final int albumHeight;

    public DiscView(Context c) {
        this(c, null);
    }

    public DiscView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    /**
     * All constructors end here, so the dp base sizes are computed for the current display density
     * and then init runs once per instance.
     */
    public DiscView(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);

        final Resources res = getResources();
        baseWidth = (int) dpToPx(res, 148);
        baseHeight = (int) dpToPx(res, 148);
        albumWidth = (int) dpToPx(res, 142);
        albumHeight = (int) dpToPx(res, 142);

        init(c, attrs);
    }

    /**
     * Converts dp to pixels using the display density; for example, 148 dp at a density of 2 gives
     * 296 px.
     */
    public static float dpToPx(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Reads the styled attributes with built-in defaults, then loads the fallback art and topcoat
     * drawables and builds both paints and the spin animator. The stroke width stays at 8 dp
     * unless the attribute gives a pixel size.
     */
    public final void init(Context c, AttributeSet attrs) {
        setWillNotCacheDrawing(true);
        int strokeWidth = (int) dpToPx(getResources(), 8);

        // Load attributes
        final TypedArray a = c.obtainStyledAttributes(attrs, AppStyleables.DiscView);
        if (a != null) {
            max = a.getInt(6, 1000);
            progress = a.getInt(3, 0);
            strokeWidth = a.getDimensionPixelSize(7, strokeWidth);
            trackColor = a.getColor(4, Color.argb(0x33, 0x99, 0x99, 0x99));
            progressColor = a.getColor(5, Color.argb(0x33, 0xEE, 0x22, 0x11));
            padding = a.getDimensionPixelSize(1, 0);
            overlayDrawable = a.getDrawable(2);

            // The art attribute is cast to BitmapDrawable. Passing it to setImageDrawable builds
            // albumArtDrawable from it.
            final BitmapDrawable artDrawable = (BitmapDrawable) a.getDrawable(0);
            if (artDrawable != null) {
                setImageDrawable(artDrawable);
            }
        }

        // Drawn in place of the album art while albumArtDrawable is null.
        defaultAlbumArt = ResourcesCompat.getDrawable(getResources(), R.drawable.albumart, null);

        topCoatDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.topcoat, null);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(false);
        bitmapPaint.setFilterBitmap(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(false);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        spinAnimator = new SpinAnimator(c, this);
    }

    // ----------------------------------------- //
    // Image related     :

    // default album art 대체용
    private void setAlbumart(Bitmap original) {
        // A null bitmap leaves the current albumArtDrawable in place.
        if (original == null) return;

        albumArtDrawable = RoundedBitmapDrawableFactory.create(getResources(), original);

        // A radius of half the longer side rounds square art into a circle; 300x300 art gets a
        // radius of 150.
        final float r = Math.max(original.getWidth(), original.getHeight()) / 2f;
        albumArtDrawable.setCornerRadius(r);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable is also converted to a bitmap to build the rounded albumArtDrawable. When
        // no bitmap results, the previous rounded art stays in use, while ImageView still receives
        // the drawable.
        Bitmap bitmap = BitmapUtils.toBitmap(drawable);
        if (bitmap != null) {
            setAlbumart(bitmap);
        }
        super.setImageDrawable(drawable);
    }

    /**
     * Chooses a size from a desired size and a MeasureSpec. EXACTLY takes the spec size, AT_MOST
     * takes the smaller of the two, and UNSPECIFIED takes the desired size. For example, desired
     * 296 with AT_MOST 200 gives 200.
     */
    public static int resolveSize(int size, int spec) {
        final int specMode = MeasureSpec.getMode(spec);
        final int specSize = MeasureSpec.getSize(spec);

        final int result;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    result = specSize;
                } else result = size;
                break;

            case MeasureSpec.EXACTLY:
                result = specSize;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                result = size;
                break;
        }

        return result;
    }

    // ----------------------------------------- //
    // Draw
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is the base disc size, unless the padding on an axis alone adds up to
        // more.
        final Rect padding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // padding을 더해준 최소 width/height를 구함
        final int minWidth = Math.max(padding.left + padding.right, baseWidth);
        final int minHeight = Math.max(padding.top + padding.bottom, baseHeight);

        final int w = resolveSize(minWidth, widthMeasureSpec);
        final int h = resolveSize(minHeight, heightMeasureSpec);

        // When both dimensions resolve to zero, the base size is used so the disc still has room
        // to draw.
        if (w == 0 && h == 0) {

            setMeasuredDimension(baseWidth, baseHeight);
        } else setMeasuredDimension(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The call order sets the layering: first the rotated disc, then the unrotated overlay,
        // then the progress ring on top.
        drawAlbum(canvas);
        drawOverlay(canvas);

        if (progressEnabled) {
            drawProgressRing(canvas);
        }
    }

    public final void drawAlbum(Canvas canvas) {
        // Per-axis scale factors from the base size to the real size, so a non-square view
        // stretches the disc. For example, a 296 px wide view over a 148 px base gives a ratio of
        // 2. With padding 0, the 142 px art then becomes 284 px wide and sits (296 - 284) / 2 = 6
        // px from the left.
        final float ratioWidth = (float)getWidth() / baseWidth;
        final float ratioHeight = (float)getHeight() / baseHeight;
        final int baseDiameter = (int)(baseWidth * ratioWidth);
        final int baseHeight = (int)(this.baseHeight * ratioHeight);
        final int albumDiameter = (int)((albumWidth - padding * 2) * ratioWidth);
        final int albumHeight = (int)((this.albumHeight - padding * 2) * ratioHeight);
        final int offset = baseDiameter / 2 - albumDiameter / 2;
        final int heightOffset = baseHeight /2 - albumHeight / 2;

        canvas.save();

        // Rotating around the view center turns both the art and the topcoat. save and restore
        // keep this rotation away from the overlay and the ring.
        canvas.rotate(spinAnimator.getAngle(), getWidth() / 2, getHeight() / 2);

        if (albumArtDrawable != null) {
            albumArtDrawable.setBounds(offset, heightOffset, offset + albumDiameter, heightOffset +albumHeight);
            albumArtDrawable.draw(canvas);
        } else {
            defaultAlbumArt.setBounds(offset, heightOffset, offset + albumDiameter, heightOffset + albumHeight);
            defaultAlbumArt.draw(canvas);
        }

        // The topcoat spans the whole scaled disc from the view origin.
        topCoatDrawable.setBounds(0, 0, baseDiameter, baseHeight);
        topCoatDrawable.draw(canvas);

        canvas.restore();
    }

    /**
     * Draws the overlay at its intrinsic size, centered in the view, with no scaling or rotation.
     */
    public final void drawOverlay(Canvas canvas) {
        if (overlayDrawable != null) {
            int width = overlayDrawable.getIntrinsicWidth();
            int height = overlayDrawable.getIntrinsicHeight();
            int offsetX = getWidth() / 2 - width / 2;
            int offsetY = getHeight() / 2 - height / 2;
            overlayDrawable.setBounds(offsetX, offsetY, offsetX + width, offsetY + height);
            overlayDrawable.draw(canvas);
        }
    }

    /**
     * Unlike drawAlbum, the ring ignores padding. Its bounds are the scaled album size grown by
     * one stroke width and centered. Because a stroke is centered on its path, its inner edge then
     * has the album diameter.
     */
    public final void drawProgressRing(Canvas canvas) {
        final float ratioWidth = (float)getWidth() / baseWidth;
        final float ratioHeight = (float)getHeight() / baseHeight;
        final int baseDiameter = (int)(baseWidth * ratioWidth);
        final int baseHeight = (int)(this.baseHeight * ratioHeight);
        final int albumDiameter = (int)(albumWidth * ratioWidth);
        final int albumHeight = (int)(this.albumHeight * ratioHeight);
        final int stroke = (int)strokePaint.getStrokeWidth();
        final int offset = baseDiameter / 2 - (albumDiameter + stroke) / 2;
        final int heightOffset = baseHeight / 2 - (albumHeight + stroke) / 2;

        final RectF rect = new RectF(offset, heightOffset, offset + albumDiameter + stroke, heightOffset + albumHeight + stroke);

        // Draw track
        strokePaint.setColor(trackColor);
        canvas.drawOval(rect, strokePaint);

        // Draw Progress
        final int sweepAngle = progress * 360 / max;
        strokePaint.setColor(progressColor);
        canvas.drawArc(rect, startAngle, sweepAngle, false, strokePaint);
    }

    // ----------------------------------------- //
    // Properties
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values above max are capped at max, while values below zero are stored as given.
        this.progress = progress > max ? max : progress;
        invalidate();
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
        invalidate();
    }

    // ----------------------------------------- //
    // Spin animation
    public void setAnimatorListener(SpinListener listener) {
        spinAnimator.setListener(listener);
    }

    /**
     * Starts spinning from the current angle, and also turns a finishing turn back into normal
     * spinning.
     */
    public void resumeSpin() {
        spinAnimator.start();

        Logger.debug(TAG, "startAnimation");
    }

    /**
     * Lets the current turn run quickly to 360 and stop, followed by onSpinFinished.
     */
    public void pauseSpin() {
        spinAnimator.finish();
    }

    /**
     * Runs onStop after the delay that finish gives the final turn, computed from the angle before
     * finishing; at 270 degrees this is 90 * 300 / 360 = 75 ms. The callback is posted whether or
     * not a final turn actually starts.
     */
    public void stopAfterRound(final Runnable onStop) {
        if (onStop != null) {
            final int delayMillis = (int) ((360f - spinAnimator.getAngle()) * 300 / 360f);
            spinAnimator.finish();
            postDelayed(onStop, delayMillis);
        } else {
            spinAnimator.finish();
        }
    }

    /**
     * True while a normal or finishing turn is in progress.
     */
    public boolean isSpinning() {
        return spinAnimator.isRunning();
    }
}
