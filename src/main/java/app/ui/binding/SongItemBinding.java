/*
 * Declares the view holder for one song-list row. The inflate methods inflate item_song_list and
 * cast to this type, and the constructor keeps the album, artist, disc, favorite, thumb and title
 * views in final fields. getItem returns whatever the subclass's setItem stored. Only the three
 * text views are filled by the binding pass; the disc, favorite and thumb views are left for
 * callers.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.view.DiscImageView;
import com.lanlaza.app.singplay.view.DiscView;

/**
 * Base class for Binding implementations of SongItem
 */
abstract public class SongItemBinding extends ViewDataBinding {
    /**
     * Null until setItem runs; getItem returns it as is.
     */
    public SongItem item;

    /**
     * Inflates item_song_list with the default binding component.
     */
    public static SongItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Same as the four-argument overload, passing the component returned by android.databinding.DataBindingUtil.getDefaultComponent().
        return inflate(inflater, parent, attach, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public SongItem getItem() {
        return item;
    }

    @Deprecated
    public static SongItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach, Object bindingComponent) {
        // The cast assumes the inflated layout yields a SongItemBinding; the three-argument
        // overload passes the default binding component.
        return (SongItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_song_list, parent, attach, bindingComponent);
    }

    public abstract void setItem(SongItem item);

    public final TextView album; // item.getAlbum()
    public final TextView artist; // item.getArtist()
    public final DiscView disc;
    public final ImageButton favorite;
    public final DiscImageView thumb;
    public final TextView title; // item.getTitle()

    /**
     * The subclass passes views in the order of its components array and 0 for localFieldCount.
     */
    public SongItemBinding(Object bindingComponent, View view, int localFieldCount, TextView album, TextView artist, DiscView disc, RelativeLayout discContainer, ImageButton favorite, DiscImageView thumb, TextView title) {
        super(bindingComponent, view, localFieldCount);
        this.album = album;
        this.artist = artist;
        this.disc = disc;
        this.favorite = favorite;
        this.thumb = thumb;
        this.title = title;
    }
}
