/*
 * An image view that draws a colour-tinted copy of its image instead of the source. The copy is
 * made from the layout's drawable attribute at inflation and rebuilt on every setImageDrawable.
 * onDraw handles padding, scroll clipping and centre-crop scaling itself; outside centre-crop, it
 * stretches the copy to the padded width at the source's aspect ratio. Without a copy it falls
 * back to normal ImageView drawing.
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
import app.audio.decode.BitmapUtils;

public class ColorMaskImageView extends ImageView {
    /**
     * Non-null means onDraw paints this tinted copy instead of the source.
     */
    public Drawable      maskedDrawable;
    /**
     * Reused across draws and never null; it stays identity unless a CENTER_CROP draw has set it,
     * and keeps those values afterwards.
     */
    public final Matrix  matrix   = new Matrix();
    public int maskColor = Color.TRANSPARENT;

    public ColorMaskImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    public ColorMaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public ColorMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.ColorMaskImageView);
        if (attributes != null) {
            // The mask colour is read before the drawable so the inflation-time tint uses it.
            maskColor = attributes.getColor(1, Color.TRANSPARENT);
            Drawable drawable = attributes.getDrawable(0);

            // In the layout editor the drawable is shown untinted.
            if (isInEditMode()) {
                maskedDrawable = drawable;
            } else if (drawable instanceof BitmapDrawable) {
                Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
                Bitmap tintedBitmap = BitmapUtils.tintBitmap(originalBitmap, maskColor);
                if (tintedBitmap != null) {
                    maskedDrawable = new BitmapDrawable(getResources(), tintedBitmap);
                }
            }

            attributes.recycle();
        }

        // Opts out of the deprecated drawing cache, which is why the constructors suppress
        // deprecation warnings.
        setWillNotCacheDrawing(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (maskedDrawable == null) {
            super.onDraw(canvas);
        } else {
            if (maskedDrawable instanceof BitmapDrawable) {
                final Bitmap bitmap = ((BitmapDrawable) maskedDrawable).getBitmap();
                // A missing or recycled bitmap skips drawing entirely rather than touching a dead
                // bitmap.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
            }

            int vWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int dWidth = maskedDrawable.getIntrinsicWidth();
            int dHeight = maskedDrawable.getIntrinsicHeight();

            ScaleType scaleType = getScaleType();
            if (scaleType == ScaleType.CENTER_CROP) {
                final float scale;
                final float dx;
                final float dy;

                // Drawable wider than the box relative to height: an 800x400 drawable in a 300x300
                // box scales by 300/400 = 0.75 and shifts dx = (300 - 600) * 0.5 = -150.
                if (dWidth * vHeight > vWidth * dHeight) {
                    scale = (float) vHeight / (float) dHeight;
                    dx = (vWidth - dWidth * scale) * 0.5f;
                    dy = 0;
                } else {
                    scale = (float) vWidth / (float) dWidth;
                    dx = 0;
                    dy = (vHeight - dHeight * scale) * 0.5f;
                }

                matrix.setScale(scale, scale);
                matrix.postTranslate(Math.round(dx), Math.round(dy));
            }

            // The saved count lets one restore undo the clip, translate and matrix.
            final int saveCount = canvas.getSaveCount();
            canvas.save();

            if (getCropToPadding()) {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(), scrollX + getRight() - getLeft() - getPaddingRight(),
                        scrollY + getBottom() - getTop() - getPaddingBottom());
            }

            canvas.translate(getPaddingLeft(), getPaddingTop());
            // Always true for this final field, so the concat runs on every draw.
            if (matrix != null) {
                canvas.concat(matrix);
            }

            // Fills the padded width and keeps the aspect, e.g. vWidth 300 and a 600x400 drawable
            // give 300x200; under center-crop the matrix scales it from its intrinsic size.
            boolean crop = scaleType == ScaleType.CENTER_CROP;
            float ratio = crop ? 1f : (float) vWidth / (float) dWidth;
            maskedDrawable.setBounds(0, 0, crop ? dWidth : vWidth, (int) (dHeight * ratio));
            maskedDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A drawable that gives no bitmap, or a failed tint, clears the copy so the normal
        // ImageView path draws.
        Bitmap bitmap = BitmapUtils.toBitmap(drawable);
        if (bitmap != null) {
            bitmap = BitmapUtils.tintBitmap(bitmap, maskColor);
            this.maskedDrawable = bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
        } else {
            this.maskedDrawable = null;
        }
        super.setImageDrawable(drawable);
    }
}
