/*
 * A RelativeLayout that paints an optional cover drawable, taken from its attributes, over its
 * whole area after its children are drawn.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.constants.AppStyleables;

public class CoverFrameLayout extends RelativeLayout {
    /**
     * Painted over the children on every draw; null draws nothing extra.
     */
    public Drawable coverDrawable;

    /**
     * This constructor reads no attributes, so the cover stays null unless the field is set
     * directly.
     */
    public CoverFrameLayout(Context context) {
        super(context);
    }

    public CoverFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CoverFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.CoverFrameLayout);
        if (attributes != null) {
            coverDrawable = attributes.getDrawable(0);
            attributes.recycle();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the cover lands on top of them.
        super.dispatchDraw(canvas);
        if (coverDrawable != null) {
            // Stretched to the full view size, ignoring padding.
            coverDrawable.setBounds(0, 0, getWidth(), getHeight());
            coverDrawable.draw(canvas);
        }
    }
}
