/*
 * An ImageView that starts its drawable's frame animation when it becomes visible and stops it
 * otherwise. start and stop do nothing unless the current drawable is an AnimationDrawable.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        if (getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)getDrawable()).start();
        }
    }

    public void stop() {
        if (getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).stop();
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The visibility passed in may belong to an ancestor (changedView), not only to this view.
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }
}
