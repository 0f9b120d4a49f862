package ui.listener;

import android.view.View;

/**
 * A click listener that hands the click on to its listener together with a fixed source id, so
 * one listener can tell several views apart.
 */
public class IndexClickListener implements View.OnClickListener {
    public interface Listener {
        void onClick(int sourceId, View v);
    }

    private final Listener listener;
    private final int sourceId;

    public IndexClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(sourceId, v);
    }
}
