/*
 * Lists recordings with a thumbnail, modification date and duration, and supports a selection
 * mode. When mode is 1, a tap adds the item to or removes it from selectedItems and rebinds only
 * that row; in any other mode the tap goes to the base click handling. Setting mode 0 clears the
 * selection.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.ui.binding.RecordingItemBinding;

import app.audio.decode.CharIndexer;
import app.consent.AlbumArtLoader;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.RecItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseItemAdapter<DataBindingViewHolder<RecordingItemBinding>, RecItem> {

    private DateFormat dateFormat;
    /**
     * Lookups use RecItem equality through contains and remove.
     */
    private List<RecItem> selectedItems = new ArrayList<>();
    /**
     * Only 1 is checked as selection mode; any other value binds and clicks like 0, but only 0
     * clears the selection.
     */
    private int mode = 0;

    public RecentAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    }


    public void setMode(int mode){
        this.mode = mode;
        if(mode == 0){
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see later toggles and the clearing done by setMode(0).
     */
    public List<RecItem> getSelectedItems(){
        return selectedItems;
    }

    /**
     * Minutes are not capped at 60: 125000 ms gives "02:05", and 3725000 ms gives "62:05".
     */
    private static String formatDuration(int millisecond) {
        return String.format("%02d:%02d", millisecond / 60000, millisecond%60000/1000);
    }

    @Override
    protected DataBindingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        RecordingItemBinding binding = RecordingItemBinding.inflate(inflater, parent, false);

        return new DataBindingViewHolder<RecordingItemBinding>(binding.getRoot());
    }

    public int getMode(){
        return this.mode;
    }
    @Override
    protected void bindItem(DataBindingViewHolder<RecordingItemBinding> holder, int index, RecItem item) {

        holder.binding.setItem(item);
        AlbumArtLoader.getInstance(context).loadAlbumArt(holder.binding.thumb, item.getOrigPath(), true);
        String duration = "   [ "+formatDuration(item.getDuration())+" ]";
        holder.binding.date.setText(dateFormat.format(item.getModifiedAt())+duration);

        // Recycled rows keep their last background and check mark, so every branch sets both.
        if (this.mode == 1) {

            if (selectedItems.contains(item)) {
                holder.binding.getRoot().setBackgroundColor(Color.parseColor("#ececec"));
                holder.binding.check.setVisibility(View.VISIBLE);
            } else {
                holder.binding.getRoot().setBackgroundResource(R.drawable.bg_square);
                holder.binding.check.setVisibility(View.GONE);
            }
        }else {
            holder.binding.getRoot().setBackgroundResource(R.drawable.bg_square);
            holder.binding.check.setVisibility(View.GONE);
        }
    }

    @Override
    public String getSectionTitle(int position) {
        RecItem item = getItem(position);
        if(item == null || TextUtils.isEmpty(item.getTitle())) {
            return super.getSectionTitle(position);
        }
        // The first character of the title is mapped through CharIndexer; a missing item or empty
        // title falls back to the base title.
        return Character.toString(CharIndexer.getIndexChar(item.getTitle().charAt(0)));
    }

    @Override
    protected void dispatchItemClick(RecyclerView parent, View view, int index, RecItem item) {
        if (this.mode == 1) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            // Rebinds just the tapped row to update its background and check mark.
            notifyItemChanged(index);
        }else {
            super.dispatchItemClick(parent, view, index, item);
        }
    }


}
