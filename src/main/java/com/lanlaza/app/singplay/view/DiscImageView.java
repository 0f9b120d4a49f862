/*
 * A circle image view that reads its own image, border, background and centre drawables from
 * attributes. It draws the circle image first, then, in circle mode, a full-size background over
 * it, and last a centre drawable at intrinsic size in the middle.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.ui.constants.AppStyleables;

public class DiscImageView extends CircleImageView {

    public Drawable backgroundDrawable;
    public Drawable centerDrawable;

    public DiscImageView(Context context) {
        super(context);
    }

    public DiscImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.DiscImageView);
        if (null != attributes) {
            backgroundDrawable = attributes.getDrawable(2);
            // Overrides the border width already set by the parent constructor from its own
            // styleable.
            borderWidth = attributes.getDimensionPixelSize(1, 0);
            centerDrawable = attributes.getDrawable(3);

            // The image attribute must be a BitmapDrawable, or this cast throws.
            BitmapDrawable drawable = (BitmapDrawable) attributes.getDrawable(0);
            if (null != drawable) {
                // Goes through the parent's setImageDrawable, which builds the rounded drawable.
                setImageDrawable(drawable);
            }

            attributes.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(useCircleImage) {
            // Drawn after the circle image, so it overlays the image rather than sitting behind
            // it.
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
                backgroundDrawable.draw(canvas);
            }
        }
        if (centerDrawable != null) {
            int w = centerDrawable.getIntrinsicWidth();
            int h = centerDrawable.getIntrinsicHeight();
            // Centres at intrinsic size: view width 200 and drawable width 40 give x = 100 - 20 =
            // 80.
            int x = (getWidth() / 2) - (w / 2);
            int y = (getHeight() / 2) - (h / 2);
            centerDrawable.setBounds(x, y, x + w, y + h);
            centerDrawable.draw(canvas);
        }
    }
}
