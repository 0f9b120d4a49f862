/*
 * An image view that ignores the height it is offered and derives its height from the measured
 * width by a fixed ratio picked by an integer mode read from its attributes.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.constants.AppStyleables;
import app.util.Logger;

public class AspectFitImageView extends ImageView {
    public static final String TAG = AspectFitImageView.class.getSimpleName();

    /**
     * 0 means height is width times 9/16, 1 means width times 16/9, 2 means square; any other
     * value keeps the height from the spec.
     */
    public int  aspectMode;

    public AspectFitImageView(Context context) {
        super(context);
    }

    public AspectFitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.AspectFitImageView);
        if (attributes != null) {
            aspectMode = attributes.getInteger(0, 0);
            attributes.recycle();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ImageView#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: width 1080 in mode 0 gives 1080 * 0.5625 = 607.5, truncated to 607.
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
            // An unknown mode is only logged, and the spec's height is used unchanged.
            Logger.warn(TAG, "UnsupportdTye: " + aspectMode);
            break;
        }

        setMeasuredDimension(width, height);
    }
}
