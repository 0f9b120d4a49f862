/*
 * Binds song rows from a cursor. The song that Playback reports as current and playing is shown
 * with a spinning disc, and every other song with a thumbnail. The constructor registers with the
 * Playback and FavoriteStore singletons and finalize unregisters from them. Playback state
 * changes, and favorite changes made by others, trigger a full rebind. Taps on a row's favorite
 * icon, disc or thumbnail toggle the favorite or stop or start playback. A tap on the row itself
 * stops playback and opens the karaoke screen for that song. The disc field remembers the disc
 * bound for the playing row, so a later tap can let it finish its turn before playback stops or
 * switches.
 */
package app.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.ui.binding.SongItemBinding;

import app.audio.decode.CharIndexer;
import app.consent.AlbumArtLoader;
import app.consent.FavoriteStore;
import app.util.Logger;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.KaraokeActivity;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.service.Playback;
import com.lanlaza.app.singplay.view.DiscView;

public class SongCursorAdapter extends BaseCursorAdapter<DataBindingViewHolder<SongItemBinding>>
        implements FavoriteStore.ChangeListener, View.OnClickListener {

    private static final String TAG = SongCursorAdapter.class.getSimpleName();

    private Playback playback;

    private FavoriteStore favoriteManager;

    /**
     * Set when the playing row is bound and cleared after a disc or thumbnail tap uses it.
     */
    private DiscView disc;

    /**
     * Last state reported by Playback, compared with STATE_PLAYING when rows are bound.
     */
    private int playState = 0;

    public SongCursorAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, null);
    }

    public SongCursorAdapter(Context context, RecyclerView recyclerView, Cursor cursor) {
        super(context, recyclerView, cursor);

        // Playback may be null, and each later use is guarded.
        playback = Playback.getInstance(context);
        if(playback != null) {
            playback.addListener(playbackListener);
            playState = playback.getState();
        }

        // favorite manager
        favoriteManager = FavoriteStore.getInstance(this.context);
        // Unlike playback, the favorite store is used without a null check.
        favoriteManager.addListener(this);
    }

    @Override
    protected DataBindingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // The binding is not attached to the parent because the RecyclerView adds the row itself.
        SongItemBinding binding = SongItemBinding.inflate(inflater, parent, false);

        return new DataBindingViewHolder<SongItemBinding>(binding.getRoot());
    }

    @Override
    protected void bindItem(DataBindingViewHolder<SongItemBinding> holder, int position, Cursor cursor) {
        // Builds the song from the cursor handed in for this position.
        SongItem song = SongItem.fromCursor(cursor);
        holder.binding.setItem(song);

        // state 3: playing
        if(playback != null && song.equals(playback.getCurrentSong()) && playState == PlaybackStateCompat.STATE_PLAYING) {
            // show disc
            holder.binding.disc.setVisibility(View.VISIBLE);
            holder.binding.disc.setOnClickListener(this);
            // Only the playing row spins, and its album art is loaded into the disc instead of the
            // thumbnail.
            holder.binding.disc.resumeSpin();
            AlbumArtLoader.getInstance(context).loadAlbumArt(holder.binding.disc, song.getPath(), song.getAlbumId(), true);
            // hide thumb
            holder.binding.thumb.setVisibility(View.GONE);
            // The view is kept so a later disc or thumbnail tap can stop its spin.
            disc = holder.binding.disc;
        }else{
            // show thumb
            holder.binding.thumb.setVisibility(View.VISIBLE);
            holder.binding.thumb.setOnClickListener(this);
            AlbumArtLoader.getInstance(context).loadAlbumArt(holder.binding.thumb, song.getPath(), song.getAlbumId(), true);
            // stop disc
            holder.binding.disc.pauseSpin();
            // Both branches set both views because holders are recycled. A holder last bound to
            // the playing row must have its disc paused and hidden here.
            holder.binding.disc.setVisibility(View.GONE);
        }
        // The favorite state is read from the store on each bind, so a rebind reflects changes
        // made elsewhere.
        holder.binding.favorite.setSelected(favoriteManager.isFavorite(song));
        holder.binding.favorite.setOnClickListener(this);
    }

    @Override
    public String getSectionTitle(int position) {
        // Positions outside the cursor give no section title.
        if(position < 0 || position >= getItemCount()) {
            return null;
        }
        Cursor cursor = getItem(position);
        SongItem song = SongItem.fromCursor(cursor);
        // A missing song or empty title falls back to the base title.
        if(song == null || TextUtils.isEmpty(song.getTitle())) {
            return super.getSectionTitle(position);
        }
        // The section is the character CharIndexer derives from the first character of the title.
        return Character.toString(CharIndexer.getIndexChar(song.getTitle().charAt(0)));
    }

    public void refresh(){
        favoriteManager.reload();
    }

    @Override
    protected void finalize() throws Throwable {
        if(playback != null) {
            playback.removeListener(playbackListener);
        }
        favoriteManager.removeListener(this);
        super.finalize();
    }

    @Override
    protected void dispatchItemClick(RecyclerView parent, View view, int index, Cursor cursor) {
        // The clicked view is the row root, so its binding gives the song for the new screen.
        SongItemBinding binding = DataBindingUtil.getBinding(view);

        if(playback != null ) {
            // Playback is stopped before the karaoke screen opens.
            playback.stop();
        }

        Intent intent = new Intent(context, KaraokeActivity.class);
        intent.putExtra("extra_data", binding.getItem());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The cast requires the adapter to be built with an Activity context, otherwise a
            // ClassCastException is thrown. The thumbnail is shared with the new screen under the
            // name "thumb".
            ActivityOptions options =
                    ActivityOptions.makeSceneTransitionAnimation((Activity) context,
                    binding.thumb, "thumb");
            context.startActivity(intent, options.toBundle());
        } else{
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }
        // Registered item-click listeners are still called after the screen is started.
        super.dispatchItemClick(parent, view, index, cursor);
    }

    @Override
    public void onChanged(Object sender) {
        // favorite changed.
        if(sender != this) {
            // The adapter's own toggle already updated its star, so it skips a full rebind.
            // Changes sent by anyone else rebind every row.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // findBinding walks up from the tapped child to the row's binding.
        SongItemBinding binding = DataBindingUtil.findBinding(v);

        switch (v.getId()){
            case R.id.favorite:{
                // Toggles the favorite and the icon's selected state together.
                if(!favoriteManager.isFavorite(binding.getItem())){
                    favoriteManager.addFavorite(binding.getItem());
                    v.setSelected(true);
                }else{
                    favoriteManager.removeFavorite(binding.getItem());
                    v.setSelected(false);
                }
                // Passing this as the sender makes onChanged skip the redundant rebind.
                favoriteManager.notifyListeners(this);
                break;
            }
            case R.id.disc: {
                if(disc != null){
                    // The disc finishes its current turn before playback stops. Clearing the field
                    // makes a second tap stop playback at once.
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
                // If a disc is still spinning, the tapped song starts only after the disc finishes
                // its turn. Otherwise it plays immediately.
                if(disc != null && disc.isSpinning()){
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
     * Runs when Playback reports events. Only state changes affect the rows.
     */
    private final Playback.Listener playbackListener = new Playback.Listener() {

        @Override
        public void onCompleted() {
            Logger.debug(TAG, "onCompletion");


        }

        @Override
        public void onStateChanged(int state) {
            // Rebinds only on an actual change, which makes bindItem move the disc to or from the
            // current song.
            if(playState != state) {
                playState = state;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String error) {
            Logger.debug(TAG, "onError error: " + error);

        }
    };
}
