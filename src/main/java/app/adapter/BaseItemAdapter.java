/*
 * A generic RecyclerView adapter that keeps its rows in an in-memory list and turns taps and long
 * presses on rows into item-level listener calls. Subclasses supply createItemViewHolder and
 * bindItem, and onCreateViewHolder attaches one shared click listener and one shared long-click
 * listener to each row's root view. When a row is tapped, those listeners ask the stored
 * recyclerView for the row's adapter position, look the item up with getItem, and dispatch it.
 * Item ids are the row positions, and filtering and section titles return null unless a subclass
 * overrides them.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import app.util.AppConstants;

import com.lanlaza.app.singplay.view.FastScroller.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<VH extends RecyclerView.ViewHolder, ITEM> extends RecyclerView.Adapter<VH> implements Filterable, SectionIndexer, AppConstants {

    public final Context context;
    public final LayoutInflater inflater;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;
    public final ArrayList<ITEM> items = new ArrayList<ITEM>();
    public RecyclerView recyclerView;

    /**
     * One listener serves every row, and the position is resolved when the tap happens, so a
     * recycled row reports its current position. A detached view resolves to a negative position,
     * getItem returns null, and no click is dispatched.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recyclerView == null) return;
            int position = recyclerView.getChildAdapterPosition(v);
            ITEM item = getItem(position);

            if (item != null) {
                dispatchItemClick(recyclerView, v, position, item);
            }
        }
    };

    /**
     * Unlike a tap, a long press is dispatched even when the item is null. Returning false leaves
     * the long press unconsumed.
     */
    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (recyclerView == null) return false;

            int position = recyclerView.getChildAdapterPosition(v);
            ITEM item = getItem(position);
            return dispatchItemLongClick(recyclerView, v, position, item);
        }
    };

    public BaseItemAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        // Stable ids are paired with getItemId returning the position.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // An id belongs to a position, not to an item. For example, after item 0 is removed, the
        // item that was at position 1 now reports id 0.
        return position;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected abstract void bindItem(VH viewHolder, int position, ITEM item);

    /**
     * Returns the listener's answer, or false when no long-click listener is set.
     */
    public boolean dispatchItemLongClick(RecyclerView recyclerView, View v, int position, ITEM item) {
        if (itemLongClickListener != null) {
            return itemLongClickListener.onItemLongClick(recyclerView, v, position, item);
        }
        return false;
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected void dispatchItemClick(RecyclerView recyclerView, View v, int position, ITEM item) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(recyclerView, v, position, item);
        }
    }

    /**
     * A negative position returns null without touching the list. A position at or past the size
     * makes ArrayList.get throw, and the exception is caught, so with 3 items position 5 also
     * yields null.
     */
    public ITEM getItem(int position) {
        if (position < 0) return null;
        try {
            return items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // This reads the list directly rather than through getItem, so the position must be inside
        // the list.
        bindItem(viewHolder, position, items.get(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH viewHolder = createItemViewHolder(parent, viewType);
        // Listeners are attached once per created holder, not on every bind.
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.itemView.setOnLongClickListener(longClickListener);
        return viewHolder;
    }

    @Override
    public String getSectionTitle(int position) {
        return null;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * A null list is ignored, and duplicates are appended as they are. Neither this nor clear
     * notifies the RecyclerView, so callers must trigger a notify for rows to update.
     */
    public void addItems(List<ITEM> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Filter getFilter() {
        // Returns no filter; a subclass has to override this to support filtering.
        return null;
    }

    /**
     * The listener fields are declared with the raw interface types, so the item reaches listeners
     * unchecked.
     */
    public interface ItemClickListener<ITEM> {
        void onItemClick(RecyclerView parent, View view, int position, ITEM item);
    }

    public interface ItemLongClickListener<ITEM> {
        boolean onItemLongClick(RecyclerView parent, View view, int position, ITEM item);
    }

}
