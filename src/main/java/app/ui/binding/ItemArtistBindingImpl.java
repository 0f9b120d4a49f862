/*
 * Binds a SongItem's artist to the artistName text view. setSong stores the item, sets dirty bit
 * 0x1 and requests a rebind. executeBindings then takes and clears the flags under the lock and,
 * when the song or full-rebind bit is set, reads getArtist (null when there is no song) and sets
 * the text.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;

public class ItemArtistBindingImpl extends ItemArtistBinding  {

	public static final ViewDataBinding.IncludedLayouts sIncludes = null;
	public static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		// Only the thumbnail is placed by id; slots 0 and 1 hold the root layout and artistName,
		// whose tags the constructor clears.
		sViewsWithIds.put(R.id.thumb, 2);
	}
	// dirty flags: 0x1L song, 0x2L full rebind
	public long mDirtyFlags = -1L;
	public final android.widget.LinearLayout mboundView1;

	public ItemArtistBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
		// 3 slots: root, artistName and the thumbnail at index 2.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}

	@Override
	public void setSong(SongItem Song) {
		this.mSong = Song;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Every id is rejected, so the song can only be set through setSong.
		return false;
	}

	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 0x2L;
		}
			requestRebind();
	}

	public ItemArtistBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
			, (android.widget.TextView) bindings[1]
			, (com.lanlaza.app.singplay.view.DiscImageView) bindings[2]
			);
		this.artistName.setTag(null);
		this.mboundView1 = (android.widget.LinearLayout) bindings[0];
		this.mboundView1.setTag(null);
		setRootTag(root);
		// Starting with the full-rebind bit means the first executeBindings sets the text, to null
		// if setSong was never called.
		invalidateAll();
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
			java.lang.String songArtist = null;
			com.lanlaza.app.singplay.model.SongItem song = mSong;


			// 0x3 covers both the song bit and the full-rebind bit; for example, after setSong
			// alone dirtyFlags is 0x1 and the text is refreshed.
			if ((dirtyFlags & 0x3L) != 0) {

					if (song != null) {
						// read song.artist
						songArtist = song.getArtist();
					}


			}
			if ((dirtyFlags & 0x3L) != 0) {
				android.databinding.adapters.TextViewBindingAdapter.setText(this.artistName, songArtist);
			}
	}

	@Override
	public boolean onFieldChange(int variableId, Object variable, int fieldId) {
		switch (variableId) {
			case 0 :
				return false;
		}
		return false;
	}

}
