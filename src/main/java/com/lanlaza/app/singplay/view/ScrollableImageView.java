/*
 * An ImageView that scales its drawable to the view's width and shifts it vertically by the
 * fraction offsetY. onDraw builds the matrix itself instead of using the image matrix.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScrollableImageView extends ImageView {
	public float offsetY;

	public ScrollableImageView(Context context) {
		this(context, null);
	}

	public ScrollableImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageMatrix(Matrix m) {
		// The drawing matrix is computed in onDraw, so setting an image matrix throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * An offsetY of 0 aligns the drawable's top with the view. An offsetY of 1 puts its bottom at
	 * the view's bottom edge.
	 */
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;

		// Restoring to the saved count undoes the translate and concat, so later drawing on the
		// canvas is not shifted.
		int saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		Matrix m = new Matrix();
		// Uniform scale taken from width only. For example, a 540 px view and a 1080-unit drawable
		// give 0.5.
		float s = (float) getWidth() / drawable.getIntrinsicWidth();
		m.preScale(s, s);
		// The shift is in drawable units, before scaling. At scale 2 with intrinsic height 1000,
		// view height 600 and offsetY 0.5, it is 350 units, or 700 px.
		m.preTranslate(0, -(drawable.getIntrinsicHeight() - getHeight() / s) * offsetY);
		canvas.concat(m);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
