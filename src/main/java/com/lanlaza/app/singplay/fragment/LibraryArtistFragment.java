/*
 * Lists one row per artist. It queries the media store's music with the selection extended by a
 * GROUP BY on the artist id, sorts by artist name and uses the loader it inherits from the song
 * page. Its ArtistCursorAdapter reports taps here, and a tap turns the row's song into artist
 * search arguments for MainActivity.
 */
package com.lanlaza.app.singplay.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.BaseCursorAdapter;
import app.adapter.BaseItemAdapter;
import app.adapter.ArtistCursorAdapter;

import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.model.SongItem;

/**
 * Library page of the artists: one song row per artist, grouped inside the selection, which the
 * media store accepts only below Android 10. A tap shows the artist's songs.
 */
public class LibraryArtistFragment extends LibrarySongFragment implements BaseItemAdapter.ItemClickListener<Cursor> {

    @Override
    public BaseCursorAdapter createAdapter() {
        ArtistCursorAdapter adapter = new ArtistCursorAdapter(getContext(), recyclerView);
        adapter.setItemClickListener(this);
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The provider wraps the selection in parentheses, so "is_music!=0) GROUP BY (artist_id"
        // becomes WHERE (is_music!=0) GROUP BY (artist_id). Each artist yields one row carrying
        // one of its songs' columns.
        return new CursorLoader(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongItem.PROJECTION,
                MediaStore.Audio.Media.IS_MUSIC + "!=0) GROUP BY (" + MediaStore.Audio.Media.ARTIST_ID, null,
                MediaStore.Audio.Media.ARTIST + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, Cursor item) {
        // The tapped row's artist id and name become the search arguments. The cast below requires
        // this page to be hosted by MainActivity.
        SongItem song = SongItem.fromCursor(item);
        Bundle args = new Bundle();
        args.putLong("extra_artist_id", song.getArtistId());
        args.putString("extra_artist_name", song.getArtist());
        ((MainActivity) getActivity()).showSearchResult(args);
    }
}
