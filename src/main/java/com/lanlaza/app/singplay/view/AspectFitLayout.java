/*
 * A CoordinatorLayout whose height is derived from its width by a fixed ratio picked by an integer
 * mode. The mode is read only in the two-argument constructor, so the one-argument one leaves it
 * at 0.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

import app.ui.constants.AppStyleables;
import app.util.Logger;

public class AspectFitLayout extends CoordinatorLayout {
    public static final String TAG = AspectFitLayout.class.getSimpleName();

    public int aspectMode;

    public AspectFitLayout(Context context) {
        super(context);
    }

    public AspectFitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.AspectFitLayout);
        if (attributes != null) {
            aspectMode = attributes.getInteger(0, 0);
            attributes.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Same ratios as the image view: mode 1 with width 720 gives 720 * 1.7777778 = 1279.99…,
        // truncated to 1279.
        switch (aspectMode) {
            case 0:
                height = (int) (width * 0.5625f);
                break;
            case 1:
                height = (int) (width * 1.7777778f);
                break;
            case 2:
                height = width;
                break;
            default:
                Logger.warn(TAG, "UnsupportdTye: " + aspectMode);
                break;
        }

        // Only this layout's own size is set here; super.onMeasure is not called, so no child
        // measurement happens in this method.
        setMeasuredDimension(width, height);
    }
}
