/*
 * A FrameLayout holding a ViewDragHelper whose internal scroller is swapped by reflection for one
 * that always runs 300 ms linearly. The callback captures no child, so settling is driven only
 * through computeScroll. The last child counts as the slider and the one before it as the content.
 * onLayout records the content's measured width as the horizontal drag range and then notifies any
 * layout listeners.
 */
package com.lanlaza.app.singplay.view;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import java.lang.reflect.Field;
import java.util.List;

public class SliderLayout extends FrameLayout {
    public SliderLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ViewDragHelper dragHelper;
    public final void init(Context context, AttributeSet attrs) {
        dragHelper = ViewDragHelper.create(this, dragCallback);
        // Swap the drag helper's scroller (an OverScroller in support 28) for one with a fixed duration.
        try {
            Field field = ViewDragHelper.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(dragHelper, new FixedDurationScroller(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both startScroll overloads pass 300 ms whatever distance or duration they are given, so
     * every settle takes the same time.
     */
    public static class FixedDurationScroller extends OverScroller {
        public FixedDurationScroller(Context context) {
            super(context, new LinearInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, 300);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 300);
        }
    }

    public final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Returning false for every child means the helper never captures a view from a touch.
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // This is 0 until a layout pass runs with at least two children.
            return contentWidth;
        }
    };

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame advances any running settle, and another animation frame is requested while
        // it reports more work.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private View getSliderView() {
        return (getChildCount() == 0) ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Needs at least two children. With zero or one child, there is no content view.
     */
    private View getContentView() {
        return (getChildCount() <= 1) ? null : getChildAt(getChildCount() - 2);
    }


    public int contentWidth;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View contentView = getContentView();
        if (contentView != null) {
            contentWidth = contentView.getMeasuredWidth();
        }
        // The list is null unless a caller assigns one. Listeners run in list order after
        // contentWidth has been updated, so they see the new width.
        if (layoutListeners != null) {
            for (LayoutListener l : layoutListeners) {
                l.onLayout(this, left, top, right, bottom);
            }
        }
    }

    public List<LayoutListener> layoutListeners;

    public interface LayoutListener {
        public void onLayout(SliderLayout sliderLayout, int left, int top, int right, int bottom);
    }
}
