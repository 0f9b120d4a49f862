/*
 * Base of the cursor-backed library pages. onCreateView sets up the list with the adapter from
 * createAdapter. refreshContent restarts loader 0, whose query comes from onCreateLoader, which
 * subclasses override. The loader's cursor reaches the adapter in onLoadFinished, which also shows
 * or hides the empty text.
 */
package com.lanlaza.app.singplay.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.BaseCursorAdapter;
import app.adapter.SongCursorAdapter;

import ui.decoration.DividerItemDecoration;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.SongItem;

/**
 * Library page of the device's songs (MediaStore audio), sorted by title. The list is queried
 * again on every start.
 */
public class LibrarySongFragment extends TabContentFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public RecyclerView recyclerView;
    public TextView emptyView;
    public BaseCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        emptyView = v.findViewById(R.id.empty);

        // recyclerView is assigned before this call because the adapters are constructed with it.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        return v;
    }

    public BaseCursorAdapter createAdapter() {
        return new SongCursorAdapter(getContext(), recyclerView);
    }

    @Override
    public void refreshContent() {
        // restartLoader drops any running query and starts a new one, so each refresh reflects the
        // store's current contents. Every subclass uses id 0.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // IS_MUSIC!=0 leaves out audio the media store does not mark as music, such as ringtones
        // and alarms.
        return new CursorLoader(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongItem.PROJECTION,
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor and an empty one both show the empty text.
        emptyView.setVisibility(data == null || data.getCount() == 0 ? View.VISIBLE : View.GONE);
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close its cursor, so the adapter lets go of it first.
        adapter.swapCursor(null);
    }
}
