/*
 * Declares the view holder for one share-list row: the inflate methods inflate item_share_list and
 * cast to this type, the constructor keeps the divider, name and icon views, and a subclass
 * implements setItem to store a ShareItem and show its name and icon.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.ShareItem;

public abstract class ShareItemBinding extends ViewDataBinding {
    /**
     * Set only by the subclass's setItem; null until then.
     */
    public ShareItem item;

    public static ShareItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return inflate(inflater, parent, attach, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ShareItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach, Object bindingComponent) {
        return (ShareItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_share_list, parent, attach, bindingComponent);
    }

    public abstract void setItem(ShareItem item);

    public final View divider;
    public final TextView name;
    public final ImageView icon;

    /**
     * The divider is only exposed here; the subclass binds the name and icon.
     */
    public ShareItemBinding(Object bindingComponent, View view, int localFieldCount, View divider, TextView name, ImageView icon) {
        super(bindingComponent, view, localFieldCount);
        this.divider = divider;
        this.name = name;
        this.icon = icon;
    }
}
