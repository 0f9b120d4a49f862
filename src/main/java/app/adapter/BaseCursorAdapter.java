/*
 * Adapts a Cursor to a RecyclerView. The item count comes from the cursor, each bind moves the one
 * shared cursor to its position and passes it to the subclass's bindItem, and every created holder
 * gets the single clickListener. Subclasses supply createItemViewHolder and bindItem, and may
 * override getFilter and getSectionTitle, which return null here. The cursor field is the shared
 * state: swapCursor or a subclass filter replaces it, and close clears it.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.lanlaza.app.singplay.view.FastScroller.SectionIndexer;

/**
 * Cursor-backed adapter: one row per cursor row, with a shared click listener that resolves the
 * row at click time, as BaseItemAdapter does for lists.
 */
public abstract class BaseCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, SectionIndexer {

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * getItem hands out this same object after moving it, so a returned row is only valid until
     * the next move, such as the next bind or click.
     */
    public Cursor cursor;
    public RecyclerView recyclerView;
    public BaseItemAdapter.ItemClickListener<Cursor> itemClickListener;

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view that is not bound gets position -1 from getChildAdapterPosition;
            // moveToPosition(-1) returns false, so getItem yields null and the click is dropped.
            if (recyclerView == null) return;
            int position = recyclerView.getChildAdapterPosition(v);
            Cursor item = getItem(position);
            if (item != null) {
                dispatchItemClick(recyclerView, v, position, item);
            }
        }
    };

    public BaseCursorAdapter(Context context, RecyclerView recyclerView, Cursor cursor) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.cursor = cursor;
    }

    public void setItemClickListener(BaseItemAdapter.ItemClickListener<Cursor> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItem(VH viewHolder, int position, Cursor cursor);

    protected void dispatchItemClick(RecyclerView recyclerView, View v, int position, Cursor cursor) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(recyclerView, v, position, cursor);
        }
    }

    /**
     * The cursor moved to the row, or null for no cursor or a position out of range.
     */
    public Cursor getItem(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) return null;
        return cursor;
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so the list shows no rows instead of throwing on
        // getCount.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH viewHolder = createItemViewHolder(parent, viewType);
        // Every holder shares one listener, because the row is looked up from the clicked view
        // when the click happens, not when the holder is bound.
        viewHolder.itemView.setOnClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // bindItem gets null when the row cannot be reached, so subclasses must accept a null
        // cursor.
        bindItem(viewHolder, position, getItem(position));
    }

    @Override
    public String getSectionTitle(int position) {
        return null;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Shows the new cursor. The old one is not closed: its loader owns it.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    /**
     * The list is not redrawn here; getItemCount reports 0 only on the next layout or notify.
     */
    public void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
