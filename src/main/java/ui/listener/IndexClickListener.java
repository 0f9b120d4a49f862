package ui.listener;

import android.view.View;

/**
 * A click listener that hands the click on to its listener together with a fixed source id, so
 * one listener can tell several views apart.
 */
public class IndexClickListener implements View.OnClickListener {
    public interface OnItemClickListener {
        void onItemClick(int sourceId, View v);
    }

    private final OnItemClickListener listener;
    private final int sourceId;

    public IndexClickListener(OnItemClickListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(sourceId, v);
    }
}
