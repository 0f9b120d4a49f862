/*
 * Declares the view holder for one recording-list row. The inflate methods inflate
 * item_myrecording_list and cast the result to this type, and the constructor keeps the thumb,
 * date, memo, check and title views in final fields. A subclass implements setItem to store a
 * RecItem in the item field and fill in the memo and title; the remaining views are exposed for
 * callers to set.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.view.ColorMaskImageView;

abstract public class RecordingItemBinding extends ViewDataBinding {
    /**
     * Written only by the subclass's setItem; null until the first call.
     */
    public RecItem item;

    /**
     * Create a binding.
     */
    public static RecordingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return inflate(inflater, parent, attach, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RecordingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach, Object bindingComponent) {
        // The cast assumes the inflated layout yields a RecordingItemBinding; the three-argument
        // overload passes the default binding component.
        return (RecordingItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_myrecording_list, parent, attach, bindingComponent);
    }

    public abstract void setItem(RecItem item);

    public final ColorMaskImageView check;
    public final TextView date;
    public final TextView memo; // item.getMemo()
    public final ImageView thumb;
    public final TextView title; // item.getTitle()

    /**
     * The view arguments arrive in the order the subclass reads them from its components array,
     * with localFieldCount 0.
     */
    public RecordingItemBinding(Object bindingComponent, View view, int localFieldCount, ImageView thumb, TextView date, TextView memo, ColorMaskImageView check, TextView title) {
        super(bindingComponent, view, localFieldCount);

        this.thumb = thumb;
        this.date = date;
        this.memo = memo;
        this.check = check;
        this.title = title;
    }
}
