/*
 * Lists artists in a RecyclerView from the cursor held by the base class, reading each row into a
 * SongItem that is bound to the item layout and given its album art. The filter swaps in a new
 * MediaStore cursor of matching artists. Each section title comes from the first letter of the
 * row's artist.
 */
package app.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Filter;

import app.ui.binding.ItemArtistBinding;
import app.util.AppConstants;
import app.consent.AlbumArtLoader;
import app.audio.decode.CharIndexer;

import com.lanlaza.app.singplay.model.SongItem;

public class ArtistCursorAdapter extends BaseCursorAdapter<DataBindingViewHolder<ItemArtistBinding>> implements AppConstants {

    public ArtistCursorAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, null);
    }

    public ArtistCursorAdapter(Context context, RecyclerView recyclerView, Cursor cursor) {
        super(context, recyclerView, cursor);
    }

    @Override
    public DataBindingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding = ItemArtistBinding.inflate(inflater, parent, false);
        return new DataBindingViewHolder<ItemArtistBinding>(binding.getRoot());
    }

    @Override
    public void bindItem(DataBindingViewHolder<ItemArtistBinding> viewHolder, int position, Cursor item) {
        SongItem song = SongItem.fromCursor(item);
        viewHolder.binding.setSong(song);
        AlbumArtLoader.getInstance(context)
                .loadAlbumArt(viewHolder.binding.thumb, song.getPath(), song.getAlbumId(), true);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final String[] FIELDS = {"_id", "artist"};
                String where = "artist LIKE ?";
                // The constraint is passed as a bound argument and wrapped in %, so it matches
                // anywhere in the name: "del" finds "Adele".
                String[] whereArgs = {"%" + constraint + "%"};
                ContentResolver cr = context.getContentResolver();
                // Filter runs performFiltering on a worker thread, so this query does not hold up
                // the list; rows come sorted by artist in the locale's order.
                Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FIELDS, where, whereArgs, "artist COLLATE LOCALIZED ASC");

                results.values = cursor;
                results.count = 1;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread once performFiltering has returned.
                if (results == null) return;
                // Replaces the adapter's cursor, closing the one it held, and redraws the whole
                // list.
                Cursor old = cursor;
                cursor = (Cursor) results.values;
                // The identity check keeps a result that reuses the current cursor from closing
                // the cursor the list now reads.
                if (old != null && old != cursor) old.close();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public String getSectionTitle(int position) {
        SongItem song = SongItem.fromCursor(getItem(position));
        // Example: "Adele" gives "A", a name starting with 한 gives "ㅎ" and "2Pac" gives "#"; a row
        // with no artist takes the base class's title.
        if (song != null && !TextUtils.isEmpty(song.getArtist())) {
            return Character.toString(CharIndexer.getIndexChar(song.getArtist().charAt(0)));
        } else {
            return super.getSectionTitle(position);
        }
    }

}
