/*
 * Binds ShareItem objects into share-list rows through ShareItemBinding. The item's priority
 * decides whether the row shows a divider.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.ui.binding.ShareItemBinding;

import com.lanlaza.app.singplay.model.ShareItem;

public class ShareAdapter extends BaseItemAdapter<DataBindingViewHolder<ShareItemBinding>, ShareItem>{

    public ShareAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    protected DataBindingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        ShareItemBinding binding = ShareItemBinding.inflate(inflater, parent, false);

        return new DataBindingViewHolder<ShareItemBinding>(binding.getRoot());
    }

    @Override
    protected void bindItem(DataBindingViewHolder<ShareItemBinding> holder, int position, ShareItem item) {
        holder.binding.setItem(item);

        // Only priority 1 shows the divider; both branches set visibility because a recycled row
        // keeps its last value.
        if(item.getPriority() == 1){
            holder.binding.divider.setVisibility(View.VISIBLE);
        }else{
            holder.binding.divider.setVisibility(View.GONE);
        }
    }
}
