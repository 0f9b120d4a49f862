/*
 * An image view that can draw its image as a rounded bitmap inset by a border width instead of the
 * usual ImageView rendering. setImageDrawable turns each new drawable into the rounded drawable
 * that onDraw paints, and setUseCircleImage switches between that path and the normal one.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.constants.AppStyleables;
import app.audio.decode.BitmapUtils;

public class CircleImageView extends ImageView {

    /**
     * Built in setImageDrawable; null when the image could not be turned into a bitmap.
     */
    public RoundedBitmapDrawable circleDrawable;
    /**
     * Inset in pixels applied on every side of the drawn circle.
     */
    public int    borderWidth;
    public boolean useCircleImage = true;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.CircleImageView);
        if(null != attributes) {
            // Index 1 enables circle drawing (default on); index 0 is the border size.
            useCircleImage = attributes.getBoolean(1, true);
            borderWidth = attributes.getDimensionPixelSize(0,0);
            attributes.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(!useCircleImage ) {
            super.onDraw(canvas);
            return;
        }

        RoundedBitmapDrawable drawable = circleDrawable;
        // In circle mode with no rounded drawable, nothing is drawn at all.
        if (drawable == null) {
            return;
        }
        // Example: a 200x200 view with border 4 draws into 4,4 to 196,196.
        drawable.setBounds(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        drawable.draw(canvas);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Bitmap bitmap = BitmapUtils.toBitmap(drawable);
        if (bitmap != null) {
            circleDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            // The radius comes from the source's intrinsic size, not the drawn bounds: a 300x200
            // image gets 150.
            float radius = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2.0f;
            circleDrawable.setCornerRadius(radius);
        } else {
            circleDrawable = null;
        }
        super.setImageDrawable(drawable);
    }

    public void setUseCircleImage(boolean _value) {
        // Invalidates so the next onDraw takes the newly chosen path.
        useCircleImage = _value;
        invalidate();
    }
}
