/*
 * An AppCompatTextView with no added behavior. The constructors chain so that the two-argument
 * form applies the platform textViewStyle as its default style.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypefaceTextView extends AppCompatTextView {
	public TypefaceTextView(Context context) {
		this(context, null);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
