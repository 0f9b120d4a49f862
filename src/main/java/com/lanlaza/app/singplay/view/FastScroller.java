/*
 * Builds a vertical fast-scroll track shown beside a RecyclerView, made of a text bubble and a
 * handle image laid out side by side. When the list scrolls, the handle and bubble move to the
 * matching fraction of the track. Dragging on the track moves them under the finger and, through
 * throttled Handler messages, scrolls the list to the matching item and puts that item's section
 * title in the bubble. The list is found by id in the parent when the view is attached to a
 * window. Its adapter is cast to SectionIndexer and its layout manager to LinearLayoutManager.
 */
package com.lanlaza.app.singplay.view;

import android.support.v4.view.ViewCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.constants.AppStyleables;

public class FastScroller extends LinearLayout implements Handler.Callback {
    /**
     * Supplies the bubble text for an adapter position; the attached list's adapter is cast to
     * this type.
     */
    public interface SectionIndexer {
        String getSectionTitle(int pos);
    }

    /**
     * Delivers what-0 messages back to handleMessage, which scrolls the list to the carried y.
     */
    public final Handler handler = new Handler(this);

    public RecyclerView recyclerView;
    public ImageView handle;
    public TextView bubble;
    public int handlePadding;
    public Drawable handleDrawable;
    public Drawable bubbleBackground;
    public int bubbleSize;
    public int bubbleTextSize;
    public int bubbleTextColor;

    /**
     * Height of this view in pixels, updated in onSizeChanged and used as the full length of the
     * scroll track.
     */
    public int trackHeight;
    public int recyclerViewId;

    /**
     * This constructor reads no attributes, so init builds the bubble and handle with zero sizes
     * and no drawables.
     */
    public FastScroller(Context context) {
        super(context);

        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.FastScroller);
        if (a != null) {
            recyclerViewId = a.getResourceId(4, 0);
            handleDrawable = a.getDrawable(5);
            handlePadding = a.getDimensionPixelSize(6, 0);

            bubbleBackground = a.getDrawable(0);
            bubbleSize = a.getDimensionPixelSize(1, 0);
            bubbleTextSize = a.getDimensionPixelSize(3, 0);
            bubbleTextColor = a.getColor(2, 0);
            a.recycle();
        }

        init(context);
    }

    /**
     * Guards init so the bubble and handle are added only once.
     */
    public boolean initialized;

    public void init(Context context) {
        if (initialized) return;
        initialized = true;

        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);

        // The bubble takes its size, background and text style from the attribute fields set
        // before init.
        bubble.setWidth(bubbleSize);
        bubble.setHeight(bubbleSize);
        bubble.setBackground(bubbleBackground);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, bubbleTextSize);
        bubble.setTextColor(bubbleTextColor);
        bubble.setVisibility(INVISIBLE);
        addView(bubble);

        handle = new ImageView(getContext());
        handle.setImageDrawable(handleDrawable);
        handle.setPadding(handlePadding, 0, handlePadding, 0);
        addView(handle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Searches for the list within the parent, so the list must sit in the same parent. An id
        // of 0 leaves the scroller unattached.
        if (recyclerViewId != 0) {
            final ViewGroup parent = (ViewGroup) getParent();
            final RecyclerView recyclerView = parent.findViewById(recyclerViewId);
            setRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters the scroll listener and drops the list, so the next attach looks it up
        // again.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        trackHeight = h;
    }

    /**
     * Moves the scroll listener to the new list, then places the handle once before the list's
     * next frame is drawn. The pre-draw step runs even when the same list is passed again.
     */
    private void setRecyclerView(final RecyclerView recyclerView) {
        if (this.recyclerView != recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeOnScrollListener(scrollListener);
            }
            this.recyclerView = recyclerView;
            if (this.recyclerView == null) return;
            this.recyclerView.addOnScrollListener(scrollListener);
        }

        if (recyclerView != null) {
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself, so it fires only once.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (bubble == null || handle.isSelected()) return true;

                    // Fraction of the scrollable distance. For example, offset 500 with range 2500
                    // and a 500 px track gives 500 / 2000 = 0.25, which puts the handle center at
                    // 125 px.
                    float proportion = recyclerView.computeVerticalScrollOffset() / ((float) recyclerView.computeVerticalScrollRange() - trackHeight);
                    setBubbleAndHandlePosition(proportion * trackHeight);
                    return true;
                }
            });
        }
    }

    /**
     * Keeps the handle in step with list scrolling, except while it is selected during a drag, so
     * the finger position isn't overwritten.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (bubble == null || handle.isSelected()) return;
            float proportion = recyclerView.computeVerticalScrollOffset() / ((float) recyclerView.computeVerticalScrollRange() - trackHeight);
            setBubbleAndHandlePosition(proportion * trackHeight);
        }
    };

    /**
     * Centers the handle and bubble on y, clamped so each stays inside the track. For example, a
     * 60 px handle at y 10 is placed at 0 instead of -20.
     */
    private void setBubbleAndHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        handle.setY(clamp(0, trackHeight - handleHeight, (int) (y - handleHeight / 2)));
        if (bubble != null) {
            int bubbleHeight = bubble.getHeight();
            bubble.setY(clamp(0, trackHeight - bubbleHeight, (int) (y - bubbleHeight / 2)));
        }
    }

    /**
     * Argument order is min, max, value; when min exceeds max, the result is max.
     */
    public final int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Message 0 carries the touch y as a Float.
            float y = (Float) msg.obj;
            setRecyclerViewPosition(y);
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch left of the handle's x minus its start padding returns false and starts
                // no drag.
                if (event.getX() < handle.getX() - ViewCompat.getPaddingStart(handle)) return false;
                // Canceling a running fade-out first makes its cancel listener hide the bubble, so
                // the visibility check below shows the bubble again.
                if (fadeAnimator != null) fadeAnimator.cancel();
                if (bubble != null && bubble.getVisibility() == INVISIBLE) showBubble();
                // Selected marks an active drag, which the scroll listener checks. There is no
                // break, so DOWN falls through to MOVE and the first touch also positions the
                // handle.
                handle.setSelected(true);

            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                setBubbleAndHandlePosition(y);
                // Throttle list scrolling to one update per 50 ms
                if (!handler.hasMessages(0)) {
                    handler.sendMessageDelayed(Message.obtain(handler, 0, y), 50);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, the pending throttled message is dropped and the final y is sent at
                // once, so the list lands where the finger left.
                handler.removeMessages(0);
                handler.obtainMessage(0, event.getY()).sendToTarget();
                handle.setSelected(false);
                hideBubble();
                return true;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public ObjectAnimator fadeAnimator;
    public final void showBubble() {
        if (bubble == null) return;

        bubble.setVisibility(VISIBLE);
        if (fadeAnimator != null) fadeAnimator.cancel();
        fadeAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 0f, 1f)
                .setDuration(100);
        fadeAnimator.start();
    }

    public final void hideBubble() {
        if (bubble == null) return;

        if (fadeAnimator != null) fadeAnimator.cancel();
        // Both the end and the cancel of this fade hide the bubble and clear fadeAnimator.
        fadeAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 1f, 0f)
                .setDuration(100);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                bubble.setVisibility(INVISIBLE);
                FastScroller.this.fadeAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubble.setVisibility(INVISIBLE);
                FastScroller.this.fadeAnimator = null;
            }
        });
        fadeAnimator.start();
    }

    /**
     * Maps y on the track to an item. A handle at the very top scrolls to 0, and a handle within 5
     * px of the bottom scrolls to the last item. Otherwise the position is y / trackHeight of the
     * item count; for example, y 250 on a 500 px track with 40 items gives item 20.
     */
    private void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {
            final int itemCount = recyclerView.getAdapter().getItemCount();
            float position = 0;
            if (handle.getY() != 0) {
                if (handle.getY() + handle.getHeight() >= trackHeight - 5) {
                    position = 1;
                } else position = y / trackHeight;
            }
            // The clamp maps the bottom case (1 * itemCount) to itemCount - 1.
            final int targetPos = clamp(0, itemCount - 1, (int) (position * itemCount));
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(targetPos, 0);

            final String bubbleText = ((SectionIndexer) recyclerView.getAdapter()).getSectionTitle(targetPos);
            if (bubble != null) {
                bubble.setText(bubbleText);
            }
        }
    }
}
