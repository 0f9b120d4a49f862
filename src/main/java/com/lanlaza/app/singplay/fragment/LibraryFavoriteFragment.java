/*
 * Reuses the song page's list and loader but queries the favorites table at FAVORITE_URI, ordered
 * by title. A refresh first refreshes the SongCursorAdapter, then restarts the loader through the
 * song page's refreshContent.
 */
package com.lanlaza.app.singplay.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.SongCursorAdapter;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;

/**
 * Library page of the favorite songs, from the karaoke provider's favorite table.
 */
public class LibraryFavoriteFragment extends LibrarySongFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // emptyView exists only after the parent has inflated the layout, and this text replaces
        // the layout's default.
        emptyView.setText(R.string.msg_no_favorites);
        return v;
    }

    @Override
    public void refreshContent() {
        ((SongCursorAdapter) adapter).refresh();
        super.refreshContent();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getContext(), FAVORITE_URI, SongItem.PROJECTION, null, null,
                MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
    }
}
