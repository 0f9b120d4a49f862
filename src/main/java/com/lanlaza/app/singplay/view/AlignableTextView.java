/*
 * A text view that starts hidden, reads an anchor view id from its attributes, and after inflation
 * posts a task that places it horizontally centred just above the anchor's visible on-screen
 * rectangle before showing it. The anchor is looked up through the hosting Activity, so the view's
 * context must be an Activity.
 */
package com.lanlaza.app.singplay.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.ui.constants.AppStyleables;

public class AlignableTextView extends TypefaceTextView {
    public int anchorViewId;

    public AlignableTextView(Context context) {
        super(context);
    }

    public AlignableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlignableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context
                .obtainStyledAttributes(attrs, AppStyleables.AlignableTextView);
        if (attributes != null) {
            // Index 0 of the styleable; stays 0 when the attribute is absent.
            anchorViewId = attributes.getResourceId(0, 0);
            attributes.recycle();
        }

        // Kept invisible until the posted task has moved it, so it never flashes at its laid-out
        // position.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Centre this view above the anchor view once layout has happened
        post(new Runnable() {

            @Override
            public void run() {
                // Any failure here, such as a context that is not an Activity or an anchor that is
                // not found, ends in the empty catch and leaves the view invisible.
                try {
                    Activity activity = (Activity) getContext();
                    View anchor = activity.findViewById(anchorViewId);
                    Rect anchorRect = new Rect();
                    anchor.getGlobalVisibleRect(anchorRect);

                    // Centres over the anchor: anchor left 100 and width 80 with this view 40 wide
                    // gives x = 100 + 40 - 20 = 120.
                    AlignableTextView.this.setX(anchorRect.left + anchor.getWidth() / 2
                            - AlignableTextView.this.getWidth() / 2);
                    // Puts this view's bottom edge on the anchor's top edge.
                    AlignableTextView.this.setY(anchorRect.top - getHeight());
                    setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
    }
}
