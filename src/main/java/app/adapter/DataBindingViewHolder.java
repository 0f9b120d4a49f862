/*
 * Wraps a RecyclerView row view in a holder that exposes its data binding through the public
 * binding field.
 */
package app.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DataBindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {
    public final T binding;

    public DataBindingViewHolder(View itemView) {
        super(itemView);
        // DataBindingUtil.bind returns the binding already attached to the view by inflate, or
        // creates one.
        this.binding = DataBindingUtil.bind(itemView);
    }

    @Override
    public String toString() {
        return "DataBindingViewHolder{ " + super.toString() + " }";
    }
}
