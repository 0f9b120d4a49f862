/*
 * Declares the view holder for one folder-list row. The static inflate methods inflate the
 * item_folder_list layout through inflateInternal and return the result cast to this type, and the
 * constructor keeps the row's child views in final fields. A subclass supplies setItem, which
 * stores the SongItem in the item field, and getItem reads that field back. The title, album and
 * artist text views are filled by the subclass's binding pass, while the disc, favorite, thumb and
 * container views are only exposed for callers to set up themselves.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.view.DiscImageView;
import com.lanlaza.app.singplay.view.DiscView;

/**
 * Base class for Binding implementations of SongItem
 */
abstract public class FolderItemBinding extends ViewDataBinding {
    /**
     * Written only by the subclass's setItem and null until then; a pass run with a null item sets
     * the three text views to null text.
     */
    public SongItem item;

    /**
     * Inflates item_folder_list with the default binding component.
     */
    public static FolderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Same as the four-argument overload, passing the component returned by android.databinding.DataBindingUtil.getDefaultComponent().
        return inflate(inflater, parent, attach, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public SongItem getItem() {
        return item;
    }

    @Deprecated
    public static FolderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach, Object bindingComponent) {
        // The bindingComponent is passed through untyped; the three-argument overload supplies the
        // default component, so most callers never pass one.
        return (FolderItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_folder_list, parent, attach, bindingComponent);
    }

    public abstract void setItem(SongItem item);

    public final TextView album; // item.getAlbum()
    public final TextView artist; // item.getArtist()
    public final DiscView disc;
    public final ImageButton favorite;
    public final LinearLayout fileContainer;
    public final LinearLayout folderContainer;
    public final TextView name;
    public final DiscImageView thumb;
    public final TextView title; // item.getTitle()

    /**
     * Each view argument is read by the subclass from its components array at the index fixed for
     * that view; the subclass passes 0 for localFieldCount.
     */
    public FolderItemBinding(Object bindingComponent, View view, int localFieldCount, TextView album, TextView artist, DiscView disc, FrameLayout discContainer, ImageButton favorite, LinearLayout fileContainer, LinearLayout folderContainer, TextView name, DiscImageView thumb, TextView title) {
        super(bindingComponent, view, localFieldCount);
        this.album = album;
        this.artist = artist;
        this.disc = disc;
        this.favorite = favorite;
        this.fileContainer = fileContainer;
        this.folderContainer = folderContainer;
        this.name = name;
        this.thumb = thumb;
        this.title = title;
    }
}
