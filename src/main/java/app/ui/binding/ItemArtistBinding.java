/*
 * Typed binding for the artist list item layout (R.layout.item_artist_list). It holds the artist
 * name text and the disc thumbnail and keeps the bound SongItem in mSong. The three-argument
 * inflate passes the default binding component to the four-argument one, which inflates through
 * ViewDataBinding.inflateInternal and casts the result to this type. setSong is left to the
 * subclass.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.view.DiscImageView;

public abstract class ItemArtistBinding extends ViewDataBinding {

  public SongItem mSong;

  public final TextView artistName;

  public final DiscImageView thumb;

  public ItemArtistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView artistName, DiscImageView thumb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.artistName = artistName;
    this.thumb = thumb;
  }

  public static ItemArtistBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemArtistBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (ItemArtistBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_artist_list, root, attachToRoot, component);
  }

  public abstract void setSong(SongItem song);
}
