/*
 * An ImageView that always measures itself square. adjustMode decides which of the two spec sizes
 * becomes the side.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.ui.constants.AppStyleables;

public class SquareImageView extends ImageView {
    /**
     * These are the integer values read from styleable index 0 into adjustMode.
     */
    public static final int MIN_SIDE = 0;
    public static final int MAX_SIDE = 1;
    public static final int WIDTH = 2;
    public static final int HEIGHT = 3;

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The one-argument constructor skips attributes, so it keeps this default, MIN_SIDE.
	 */
	public int adjustMode = MIN_SIDE;
	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        TypedArray tp = context.obtainStyledAttributes(attrs, AppStyleables.SquareImageView);
        if (tp != null) {
            adjustMode = tp.getInteger(0, MIN_SIDE);
            tp.recycle();
        }
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Only the sizes are used and the spec modes are ignored. Example: specs of 300 by 500
	    // give a side of 300 for MIN_SIDE and 500 for MAX_SIDE.
	    final int w = View.MeasureSpec.getSize(widthMeasureSpec);
        final int h = View.MeasureSpec.getSize(heightMeasureSpec);

		int sz;
        switch (adjustMode) {
            case MIN_SIDE:
                sz = Math.min(w, h);
                break;
            case MAX_SIDE:
                sz = Math.max(w, h);
                break;
            case WIDTH:
                sz = w;
                break;
            case HEIGHT:
                sz = h;
                break;
            default:
                // Any value outside 0 to 3 fails at measure time, not when the attribute is read.
                throw new UnsupportedOperationException("AdjustMode: "+adjustMode);
        }
		setMeasuredDimension(sz, sz);
	}
}
