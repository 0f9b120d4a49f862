/*
 * Adds a fixed gap in pixels after each item on top of the support library's divider. The parent's
 * offsets are computed first, then spacing is added to the bottom for vertical lists or to the
 * right otherwise.
 */
package ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The support library's list divider, with extra space in px after each item along the
 * orientation.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    private final int orientation;
    private final int spacing;

    public DividerItemDecoration(Context context, int orientation) {
        // With spacing 0 the offsets are the support divider's own.
        this(context, orientation, 0);
    }

    public DividerItemDecoration(Context context, int orientation, int spacing) {
        super(context, orientation);
        this.orientation = orientation;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == VERTICAL) {
            // For example, a divider 2 px tall with spacing 8 gives a bottom offset of 10 px.
            outRect.bottom += spacing;
        } else {
            outRect.right += spacing;
        }
    }
}
