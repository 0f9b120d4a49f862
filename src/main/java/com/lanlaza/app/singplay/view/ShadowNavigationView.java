/*
 * A NavigationView that draws a shadow drawable as a 4 dp-wide strip along its right edge, on top
 * of the standard content. Every constructor loads the drawable and width in initShadow, so onDraw
 * can use them directly.
 */
package com.lanlaza.app.singplay.view;

import android.support.v4.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.lanlaza.app.singplay.R;

public class ShadowNavigationView extends NavigationView {
    public ShadowNavigationView(Context context) {
        super(context);
        initShadow(context);
    }

    public ShadowNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow(context);
    }

    public ShadowNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadow(context);
    }

    public final void initShadow(Context context) {
        // Passing a null theme resolves the drawable without theme attributes.
        shadow = ResourcesCompat.getDrawable(context.getResources(), R.drawable.drawer_shadow, null);
        shadowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
    }

    public int shadowWidth;
    public Drawable shadow;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are recomputed on every draw from the canvas size. At density 2, shadowWidth is 8
        // px, so a 300 px canvas gets a strip from 292 to 300.
        shadow.setBounds(canvas.getWidth() - shadowWidth, 0, canvas.getWidth(), canvas.getHeight());
        shadow.draw(canvas);
    }
}
