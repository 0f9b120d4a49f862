/*
 * An AppCompatSeekBar whose progress is offset by minValue, so it reports values from min to max.
 * After the standard bar is drawn, the current value is drawn as text centered above the thumb's x
 * position. The label slides up toward the top while touched and back down to thumbY afterwards.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.ui.constants.AppStyleables;

public class RangeSeekBar extends AppCompatSeekBar {

    public int minValue;

    public RangeSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        context.obtainStyledAttributes(attrs, AppStyleables.RangeSeekBar);

        init(context, attrs);
    }

    /**
     * Text alignment is CENTER, so the x passed to drawText is the middle of the label. The stroke
     * is 1 dp and the text size 12 dp.
     */
    public final void init(Context context, AttributeSet attrs) {
        float strokeWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidthPx);
        paint.setTextSize(textSizePx);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint paint;

    /**
     * Set on ACTION_DOWN and cleared on up, cancel or outside. onDraw uses it to choose the
     * label's color and direction.
     */
    public boolean touching;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public int activeColor = Color.rgb(0x58, 0x58, 0x58);
    /**
     * Baseline y of the value label. It starts at 0, so the first frames animate the label down to
     * thumbY.
     */
    public int textY;

    public int getValue() {
        return minValue + getProgress();
    }

    /**
     * Example: setRange(-12, 12) sets max to 24, and progress 0 then reads as value -12.
     */
    public void setRange(int min, int max) {
        this.minValue = min;
        setMax(max - min);
    }

    public void setValue(int value) {
        setProgress(value - minValue);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        super.onDraw(canvas);
        Rect rect = new Rect();
        final String txt = String.valueOf(getValue());
        paint.getTextBounds(txt, 0, txt.length(), rect);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int trackWidth = w - (paddingLeft + paddingRight);
        // Example: padding 16 on each side and width 332 give a 300 px track. Progress 6 of 24
        // puts the label center at 16 + 75 = 91.
        int thumbX = (int) (paddingLeft + (float)trackWidth * ((float)getProgress() / getMax()));
        // Adds half the text height to the view's vertical center, so that baseline centers the
        // label vertically.
        int thumbY = h / 2 + rect.height() / 2;
        paint.setColor(touching ? activeColor : Color.WHITE);
        canvas.drawText(txt, thumbX, textY, paint);

        // Slide the value label up while touching and back down afterwards.
        if (touching && textY > getPaddingTop()) {
            // Each frame moves by one eighth of thumbY, so the slide takes about eight frames.
            // Values below 0 are clamped.
            textY -= thumbY / 8;
            if (textY < 0)textY = 0;
            postInvalidate();
        } else if (!touching && textY < thumbY) {
            textY += thumbY / 8;
            if (textY > thumbY) textY = thumbY;
            postInvalidate();
        }
    }
}
