/*
 * Binds a ShareItem's name and icon to the share-list row. setItem stores the item and sets dirty
 * bit 0x1, invalidateAll sets 0x2, and both request a rebind. executeBindings takes and clears the
 * flags under the lock and, if either bit is set, pushes the text and drawable into the views. The
 * divider is located but left untouched.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.AppItem;
import com.lanlaza.app.singplay.model.ShareItem;

public class ShareItemBindingImpl extends ShareItemBinding {
    public static final IncludedLayouts         sIncludes         = null;
    /**
     * One id lookup fills slot 3; slots 0 to 2 are the root, icon and name.
     */
    public static final SparseIntArray sViewsWithIds     = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.divider, 3);
    }

    public final LinearLayout root;
    /**
     * Holds -1 until the constructor's invalidateAll sets it to 0x2.
     */
    public       long         mDirtyFlags = -1;

    public ShareItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view) {
        // 4 is the array size, covering indices 0 to 3.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    public ShareItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View view, Object[] components) {
        super(bindingComponent, view, 0, (View) components[3], (TextView) components[2], (ImageView) components[1]);

        this.root = (LinearLayout) components[0];
        this.root.setTag(null);
        this.name.setTag(null);
        this.icon.setTag(null);

        this.setRootTag(view);
        // Sets 0x2 so the first pass runs and clears the name and icon even before setItem.
        this.invalidateAll();
    }


    @Override
    public void setItem(ShareItem item) {
        this.item = item;
        synchronized (this) {
            // OR-ing keeps a pending 0x2 from invalidateAll.
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist (localFieldCount is 0), so nothing is reported.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id; setItem is the only way to bind an item.
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending 0x1, since 0x2 alone rewrites both views.
            this.mDirtyFlags = 0x2;
        }
        this.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing together under the lock lets a setItem during the pass schedule
            // a fresh one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // The field is a ShareItem but the local is an AppItem, so ShareItem must be assignable to
        // AppItem, and getIcon and getName are called through that type.
        AppItem item = ShareItemBindingImpl.this.item;

        Drawable iconDrawable = null;
        String nameText = null;

        // With a null item both values stay null, so the name is emptied and the icon drawable is
        // set to null.
        if (((dirtyFlags & 0x3L) != 0L) && item != null) {
            iconDrawable = item.getIcon();
            nameText = item.getName();
        }
        if ((dirtyFlags & 3L) != 0L) {
            // Display the name
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, nameText);
            // Display the icon
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, iconDrawable);
        }
    }

}
