/*
 * Binds a SongItem's title, album and artist to the song-list row. The constructor maps the
 * inflated layout into an 8-slot array, passes the views to the base class and calls
 * invalidateAll. setItem then sets dirty bit 0x1 and requests a rebind. executeBindings swaps the
 * flags for 0 under the lock and rewrites all three text views whenever bit 0x1 or 0x2 was set,
 * using null text if no item is set.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.view.DiscImageView;
import com.lanlaza.app.singplay.view.DiscView;

/**
 * Binding implementation for item_song_list.xml
 */
public class SongItemBindingImpl extends SongItemBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Fills slots 4 to 7 by id; slots 0 to 3 are the root, title, artist and album.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.disc_container, 4);
        sViewsWithIds.put(R.id.thumb, 5);
        sViewsWithIds.put(R.id.disc, 6);
        sViewsWithIds.put(R.id.favorite, 7);
    }

    public final LinearLayout root; // Group/Root
    /**
     * Holds bit 0x1 (item changed) and 0x2 (rewrite all); it is -1 until the constructor's
     * invalidateAll sets 0x2.
     */
    public long mDirtyFlags = -1;

    public SongItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view) {
        // 8 is the array size, covering indices 0 to 7.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8, sIncludes, sViewsWithIds));
    }

    public SongItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view, Object[] components) {
        super(bindingComponent, view, 0, (TextView) components[3], (TextView) components[2], (DiscView) components[6], (RelativeLayout) components[4], (ImageButton) components[7], (DiscImageView) components[5], (TextView) components[1]);

        this.album.setTag(null);
        this.artist.setTag(null);
        this.root = (LinearLayout) components[0];
        this.root.setTag(null);
        this.title.setTag(null);

        this.setRootTag(view);
        // Sets 0x2 so the first pass runs even if setItem is never called.
        this.invalidateAll();
    }


    @Override
    public void setItem(SongItem item) {
        this.item = item;
        synchronized (this) {
            // Bit 0 marks the item as changed. OR-ing keeps a pending 0x2 from invalidateAll.
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldCount is 0, so no field change is observed.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including -1 or 0x2, means a pass is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id; the item is bound only through setItem.
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs, so a pending 0x1 is absorbed, since 0x2 alone rewrites all
            // three views.
            mDirtyFlags = 0x2;
        }
        this.requestRebind();
    }

    // Applies the item's title, album and artist to the text views.
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing in one locked step means a setItem during the pass sets 0x1
            // again and is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        SongItem item = SongItemBindingImpl.this.item;

        String titleText = null;
        String albumText = null;
        String artistText = null;

        // Example: the constructor then one setItem gives 0x3, so the getters run and the views
        // get the item's text. A second executeBindings with no new call sees 0 and writes
        // nothing.
        if (((dirtyFlags & 0x3L) != 0L) && item != null) {
            titleText = item.getTitle();
            albumText = item.getAlbum();
            artistText = item.getArtist();
        }
        // Kept apart from the null check, so a null item still reaches setText and clears all
        // three views.
        if ((dirtyFlags & 3L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.album, albumText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.artist, artistText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, titleText);
        }
    }

}
