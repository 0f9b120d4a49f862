/*
 * A support Toolbar that swallows every touch while disabled. It also keeps the navigation icon's
 * drawable state in step with the enabled flag.
 */
package com.lanlaza.app.singplay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanlaza.app.singplay.R;

public class Toolbar extends android.support.v7.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        // Falls back to the toolbarStyle theme attribute as the default style.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning true consumes the event, so neither the toolbar nor its children react
            // while it is disabled.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        Drawable d = getNavigationIcon();
        if (d != null) {
            // A negated state id means the state is absent, so a state-list icon draws its
            // disabled look. The icon's whole state set is replaced by this one entry.
            d.setState(new int[] {enabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled});
        }
        super.setEnabled(enabled);
    }
}
