/*
 * Binds a RecItem to the recording-list row with the same dirty-flag scheme as the other row
 * bindings: bit 0x1 means the item changed, 0x2 means everything must be rewritten. setItem and
 * invalidateAll set the bits and request a rebind. executeBindings takes and clears them under the
 * lock and writes the title and memo. The date, thumb and check views are located but not written
 * here.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.view.ColorMaskImageView;

public class RecordingItemBindingImpl extends RecordingItemBinding {
    public static final IncludedLayouts sIncludes = null;
    /**
     * Fills slots 3 to 5 by id; slots 0 to 2 are the root, title and memo, which the constructor
     * reads from the same array.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.thumb, 3);
        sViewsWithIds.put(R.id.date, 4);
        sViewsWithIds.put(R.id.check, 5);
    }

    public final RelativeLayout root;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x2 before any
     * pass reads it.
     */
    public long mDirtyFlags = -1;

    public RecordingItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view) {
        // 6 is the array size, covering indices 0 to 5.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    public RecordingItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view, Object[] components) {
        super(bindingComponent, view, 0, (ImageView) components[3], (TextView) components[4], (TextView) components[2], (ColorMaskImageView) components[5], (TextView) components[1]);

        this.root = (RelativeLayout) components[0];
        this.root.setTag(null);
        this.memo.setTag(null);
        this.title.setTag(null);

        this.setRootTag(view);
        // Sets 0x2 so the first pass runs and clears title and memo even before any item is set.
        this.invalidateAll();
    }


    @Override
    public void setItem(RecItem item) {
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
        // localFieldCount is 0, so there are no observed fields to react to.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including -1 or 0x2, means a pass is still owed.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ignored for every id; binding is done only through setItem.
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x2;
        }
        // Overwrites the flags, which absorbs a pending 0x1, since 0x2 alone rewrites both views.
        this.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under one lock means a concurrent setItem re-marks bit
            // 0x1 and schedules its own pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        RecItem item = RecordingItemBindingImpl.this.item;

        String titleText = null;
        String memoText = null;

        // With flags 0x2 and no item, both strings stay null and the views are emptied; with 0x1
        // or 0x3 and an item, its getters supply the text.
        if (((dirtyFlags & 0x3L) != 0L) && item != null) {
            titleText = item.getTitle();
            memoText = item.getMemo();
        }
        if ((dirtyFlags & 3L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.memo, memoText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, titleText);
        }
    }

}
