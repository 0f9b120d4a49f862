/*
 * Shows a folder listing in a RecyclerView, drawing directories as folder rows and files as song
 * rows resolved through SongItem.fromUri. The constructor registers with the shared Playback and
 * FavoriteStore instances, and finalize unregisters from both; a change from either source rebinds
 * every row. The row holding the current song while playback is playing shows a spinning disc,
 * remembered in the disc field, and every other song row shows a thumbnail. Tapping a file row
 * stops playback and opens KaraokeActivity, while taps on the thumb, disc and favorite views go to
 * onClick, which plays, stops or toggles a favorite.
 */
package app.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.ui.binding.FolderItemBinding;

import app.consent.AlbumArtLoader;
import app.consent.FavoriteStore;
import app.util.Logger;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.KaraokeActivity;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.service.Playback;
import com.lanlaza.app.singplay.view.DiscView;

import java.io.File;

public class FileBrowserAdapter extends BaseItemAdapter<DataBindingViewHolder<FolderItemBinding>, File>
        implements FavoriteStore.ChangeListener, View.OnClickListener{

    private static final String TAG = FileBrowserAdapter.class.getSimpleName();

    /**
     * May be null; every use is guarded by a null check.
     */
    private Playback playback;

    private FavoriteStore favoriteManager;

    /**
     * Disc view of the row last bound as playing; onClick lets it finish its spin before acting
     * and then clears it.
     */
    private DiscView disc;

    /**
     * Last state received from Playback; bindItem compares it with STATE_PLAYING. It stays 0 when
     * no Playback instance exists.
     */
    private int playState = 0;

    /**
     * A directory item whose absolute path equals this is labeled "..".
     */
    private String currentPath;

    public FileBrowserAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);

        playback = Playback.getInstance(context);
        if(playback != null) {
            playback.addListener(playbackListener);
            playState = playback.getState();
        }

        // favorite manager
        favoriteManager = FavoriteStore.getInstance(context);
        // onChanged skips notifications that this adapter sent itself.
        favoriteManager.addListener(this);

    }

    @Override
    protected void finalize() throws Throwable {
        if(playback != null) {
            playback.removeListener(playbackListener);
        }
        favoriteManager.removeListener(this);
        super.finalize();
    }

    /**
     * Rows are not rebound here; the new path takes effect at the next bind.
     */
    public void setCurrentPath(String path){
        currentPath = path;
    }

    @Override
    protected DataBindingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // attachToParent is false because RecyclerView adds the row view itself.
        FolderItemBinding binding = FolderItemBinding.inflate(inflater, parent, false);

        return new DataBindingViewHolder<FolderItemBinding>(binding.getRoot());
    }

    @Override
    protected void bindItem(DataBindingViewHolder<FolderItemBinding> holder, int index, File item){
        if(item.isDirectory()){
            // Clears any song left on a recycled holder, so clicks on a folder row carry no song.
            holder.binding.setItem(null);
            holder.binding.folderContainer.setVisibility(View.VISIBLE);
            holder.binding.fileContainer.setVisibility(View.GONE);
            if(item.getAbsolutePath().equals(currentPath)) {
                holder.binding.name.setText("..");
            }else{
                holder.binding.name.setText(item.getName());
            }

        }else{
            holder.binding.fileContainer.setVisibility(View.VISIBLE);
            holder.binding.folderContainer.setVisibility(View.GONE);

            SongItem song = SongItem.fromUri(context, Uri.fromFile(item));
            // A file that does not resolve to a song with a path gets an empty item, no favorite
            // mark and no disc.
            if(song == null || song.getPath() == null || song.getPath().isEmpty()){
                holder.binding.setItem(null);
                holder.binding.favorite.setSelected(false);
                holder.binding.disc.setVisibility(View.GONE);
            }else{
                holder.binding.setItem(song);
                Logger.debug(TAG, "item path = "+ song.getPath());
                Logger.debug(TAG, "item Album = "+ song.getAlbumId());
                // state 3: playing
                if(playback != null && song.equals(playback.getCurrentSong()) && playState == PlaybackStateCompat.STATE_PLAYING) {
                    // show disc
                    holder.binding.disc.setVisibility(View.VISIBLE);
                    holder.binding.disc.setOnClickListener(this);
                    holder.binding.disc.resumeSpin();
                    AlbumArtLoader.getInstance(context).loadAlbumArt(holder.binding.disc, song.getPath(), song.getAlbumId(), true);
                    // hide thumb
                    holder.binding.thumb.setVisibility(View.GONE);
                    // Remembers this disc so a later thumb or disc tap can stop its spin.
                    disc = holder.binding.disc;
                }else{
                    // show thumb
                    holder.binding.thumb.setVisibility(View.VISIBLE);
                    holder.binding.thumb.setOnClickListener(this);
                    AlbumArtLoader.getInstance(context).loadAlbumArt(holder.binding.thumb, song.getPath(), song.getAlbumId(), true);
                    // stop disc
                    holder.binding.disc.pauseSpin();
                    holder.binding.disc.setVisibility(View.GONE);
                }
                // The favorite mark is read from the store on every bind, so a full rebind
                // reflects changes made elsewhere.
                holder.binding.favorite.setSelected(favoriteManager.isFavorite(song));
                holder.binding.favorite.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void dispatchItemClick(RecyclerView parent, View view, int index, File item){
        // Directory rows only pass on to the base click handling.
        if(!item.isDirectory()) {
            FolderItemBinding binding = DataBindingUtil.getBinding(view);

            if (playback != null) {
                playback.stop();
            }

            Intent intent = new Intent(context, KaraokeActivity.class);
            // The item is null for files that did not resolve to a song in bindItem.
            intent.putExtra("extra_data", binding.getItem());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The cast needs an Activity context; the thumb is shared with the new screen
                // under the name "thumb".
                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation((Activity) context,
                                binding.thumb, "thumb");
                context.startActivity(intent, options.toBundle());
            } else {
                // Older versions start the screen with no transition animation.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
        super.dispatchItemClick(parent, view, index, item);
    }

    @Override
    public void onClick(View v) {
        // findBinding searches up from the tapped child view to the row's binding.
        FolderItemBinding binding = DataBindingUtil.findBinding(v);

        switch (v.getId()){
            case R.id.favorite:{
                if(!favoriteManager.isFavorite(binding.getItem())){
                    favoriteManager.addFavorite(binding.getItem());
                    v.setSelected(true);
                }else{
                    favoriteManager.removeFavorite(binding.getItem());
                    v.setSelected(false);
                }
                // Passing itself as sender makes its own onChanged skip a full rebind, since the
                // tapped view already shows the new state.
                favoriteManager.notifyListeners(this);
                break;
            }
            case R.id.disc: {
                if(disc != null){
                    // Playback stops only after the disc ends its current round; the field is
                    // cleared right away, so a further disc tap stops playback at once.
                    disc.stopAfterRound(new Runnable() {
                        @Override
                        public void run() {
                            if(playback != null ) {
                                playback.stop();
                            }
                        }
                    });
                    disc = null;
                }else{
                    if(playback != null ) {
                        playback.stop();
                    }
                }
                break;
            }
            case R.id.thumb: {
                if(disc != null){
                    // Same wait as for the disc, but the tapped row's song starts once the
                    // spinning disc ends its round.
                    disc.stopAfterRound(new Runnable() {
                        @Override
                        public void run() {
                            if(playback != null ) {
                                playback.play(binding.getItem());
                            }
                        }
                    });
                    disc = null;
                }else{
                    if (playback != null) {
                        playback.play(binding.getItem());
                    }
                }
                if(binding.getItem() != null) {
                    String title = binding.getItem().getTitle();
                }

                break;
            }
        }
    }


    /**
     * Rebinds all rows only when the state actually differs, which moves the disc to or from the
     * playing row.
     */
    private final Playback.Listener playbackListener = new Playback.Listener() {
        @Override
        public void onStateChanged(int state) {
            if(playState != state) {
                playState = state;
                notifyDataSetChanged();
            }
        }
        @Override
        public void onCompleted() {
            // nothing..
        }

        @Override
        public void onError(String error) {
            // nothing..
        }
    };

    @Override
    public void onChanged(Object sender) {
        // favorite changed.
        if(sender != this) {
            // Changes from other senders rebind every row so each favorite mark is read again.
            notifyDataSetChanged();
        }
    }

}
