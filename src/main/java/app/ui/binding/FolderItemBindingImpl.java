/*
 * Binds a SongItem to the folder-list row. The constructor maps the inflated views into an 11-slot
 * array, hands them to the base class and marks everything dirty. setItem stores the item, sets
 * dirty bit 0x1 and requests a rebind. executeBindings later takes and clears the flags under the
 * object lock and, when bit 0x1 or 0x2 is set, copies the title, album and artist into their text
 * views. Each method that reads or writes mDirtyFlags does so inside synchronized (this).
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.view.DiscImageView;
import com.lanlaza.app.singplay.view.DiscView;

/**
 * Binding implementation for item_folder_list.xml
 */
public class FolderItemBindingImpl extends FolderItemBinding {
    public static final IncludedLayouts sIncludes = null;
    /**
     * Gives slots 4 to 10 of the components array to the views found by id; slots 0 to 3 hold the
     * root, title, artist and album, which the constructor also reads from that array.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.folder_container, 4);
        sViewsWithIds.put(R.id.name, 5);
        sViewsWithIds.put(R.id.file_container, 6);
        sViewsWithIds.put(R.id.disc_container, 7);
        sViewsWithIds.put(R.id.thumb, 8);
        sViewsWithIds.put(R.id.disc, 9);
        sViewsWithIds.put(R.id.favorite, 10);
    }

    /**
     * Slot 0 of the components array, the layout's top view.
     */
    public final LinearLayout root;
    /**
     * Starts with every bit set. The constructor's invalidateAll replaces this with 0x2 before any
     * apply pass can read it.
     */
    public long mDirtyFlags = -1;

    public FolderItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view) {
        // 11 is the array size, one slot for each index 0 to 10 that the constructor reads.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 11, sIncludes, sViewsWithIds));
    }

    public FolderItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view, Object[] components) {
        super(bindingComponent, view, 0, (TextView) components[3], (TextView) components[2], (DiscView) components[9], (FrameLayout) components[7], (ImageButton) components[10], (LinearLayout) components[6], (LinearLayout) components[4], (TextView) components[5], (DiscImageView) components[8], (TextView) components[1]);

        // Tags are cleared only on the root and the three text views (slots 0 to 3), the views
        // that are not located through sViewsWithIds.
        this.album.setTag(null);
        this.artist.setTag(null);
        this.root = (LinearLayout) components[0];
        this.root.setTag(null);
        this.title.setTag(null);

        // Stores this binding on the root view so it can be looked up from the view. The following
        // invalidateAll makes the first pass write all three text views even if setItem is never
        // called.
        this.setRootTag(view);
        this.invalidateAll();
    }


    @Override
    public void setItem(SongItem item) {
        this.item = item;
        synchronized (this) {
            // Bit 0 marks the item as changed. It is OR-ed in, so a pending 0x2 from invalidateAll
            // survives.
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldCount is 0, so no observable fields are registered and a field change never
        // triggers a rebind.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, including the initial -1 and the 0x2 left by
            // invalidateAll.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so the item can be bound only through setItem.
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x2;
        }
        // The flags are overwritten rather than OR-ed, which drops a pending 0x1; 0x2 alone still
        // makes executeBindings refresh all three views.
        this.requestRebind();
    }

    // Applies the item's title, album and artist to the text views.
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing in one locked step means a setItem that arrives during the pass
            // sets 0x1 again and gets its own pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // The field is read once, so all three getters see the same item even if setItem replaces
        // it during the pass.
        SongItem item = FolderItemBindingImpl.this.item;

        String titleText = null;
        String albumText = null;
        String artistText = null;

        // Example: after the constructor and one setItem, dirtyFlags is 0x3 and the getters run.
        // If only invalidateAll ran and item is still null, all three strings stay null.
        if (((dirtyFlags & 0x3L) != 0L) && item != null) {
            titleText = item.getTitle();
            albumText = item.getAlbum();
            artistText = item.getArtist();
        }
        // The null check is kept out of this test, so a null item still reaches setText and
        // empties the views.
        if ((dirtyFlags & 3L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.album, albumText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.artist, artistText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, titleText);
        }
    }

}
