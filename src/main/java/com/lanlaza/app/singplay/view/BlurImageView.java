/*
 * An image view that keeps a blurred, tinted copy of its image and draws that copy in place of the
 * normal image. The copy is built once from the layout's drawable attribute at inflation, then
 * rebuilt each time setImageDrawable is called. onDraw repeats the padding, scroll-clip and
 * centre-crop handling itself, so the copy is framed like the source. When no copy exists, it
 * falls back to ordinary ImageView drawing.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.constants.AppStyleables;
import app.util.AppConstants;
import app.audio.decode.BitmapUtils;

public class BlurImageView extends ImageView implements AppConstants {
    /**
     * When non-null, onDraw paints this instead of the source image; null means plain ImageView
     * drawing.
     */
    public Drawable blurredDrawable;
    public float    radius       = 10f;
    public int      overlayColor = Color.TRANSPARENT;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.BlurImageView);
        if (attributes != null) {
            // Radius and overlay are read before the drawable so the inflation-time blur uses the
            // configured values.
            radius = attributes.getFloat(1, 10f);
            overlayColor = attributes.getColor(2, Color.TRANSPARENT);
            Drawable drawable = attributes.getDrawable(0);

            // In the layout editor the drawable is shown unblurred.
            if (isInEditMode()) {
                blurredDrawable = drawable;
            } else if (drawable instanceof BitmapDrawable) {
                Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
                Bitmap blurredBitmap = BitmapUtils.blurTinted(context, originalBitmap, radius, overlayColor);
                if (blurredBitmap != null) {
                    blurredDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                }
            }

            attributes.recycle();
        }
    }

    /**
     * @param radius blur radius
     */
    public void setRadius(float radius) {
        // Does not reblur the current image; the new radius applies from the next setImageDrawable
        // call.
        this.radius = radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (blurredDrawable == null) {
            super.onDraw(canvas);
        } else {
            int dWidth = blurredDrawable.getIntrinsicWidth();
            int dHeight = blurredDrawable.getIntrinsicHeight();
            Matrix matrix = null;

            // Only CENTER_CROP builds a matrix; every other scale type draws the copy at intrinsic
            // size from the padded top-left corner.
            ScaleType scaleType = getScaleType();
            if (scaleType == ScaleType.CENTER_CROP) {
                int vWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                int vHeight = getHeight() - getPaddingTop() - getPaddingBottom();

                float scale;
                float dx = 0, dy = 0;

                // Compares aspect ratios by cross-multiplying: a 400x200 copy in a 300x300 box
                // gives 120000 > 60000, so scale = 1.5 and dx = (300 - 600) * 0.5 = -150, centring
                // the overflow.
                if (dWidth * vHeight > vWidth * dHeight) {
                    scale = (float) vHeight / (float) dHeight;
                    dx = (vWidth - dWidth * scale) * 0.5f;
                } else {
                    scale = (float) vWidth / (float) dWidth;
                    dy = (vHeight - dHeight * scale) * 0.5f;
                }

                matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(Math.round(dx), Math.round(dy));
            }

            // The recorded count lets restoreToCount undo the clip, translate and concat together.
            int saveCount = canvas.getSaveCount();
            canvas.save();

            if (getCropToPadding()) {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(), scrollX + getRight() - getLeft() - getPaddingRight(),
                        scrollY + getBottom() - getTop() - getPaddingBottom());
            }

            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (matrix != null) {
                canvas.concat(matrix);
            }

            // Bounds stay at intrinsic size; any scaling comes from the matrix concatenated above.
            blurredDrawable.setBounds(0, 0, dWidth, dHeight);
            blurredDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Rebuilds the copy before handing the drawable to super, so the redraw that follows
        // already sees it; if the drawable yields no bitmap or the blur fails, the copy is
        // cleared.
        Bitmap bitmap = BitmapUtils.toBitmap(drawable);
        if (bitmap != null) {
            Bitmap blurred = BitmapUtils.blurTinted(getContext(), bitmap, radius, overlayColor);
            blurredDrawable = blurred != null ? new BitmapDrawable(getResources(), blurred) : null;
        } else {
            this.blurredDrawable = null;
        }
        super.setImageDrawable(drawable);
    }
}
