/*
 * Lists music files from the device media store that match either a keyword in artist or title, or
 * a single artist id, as chosen by the fragment arguments. onCreate reads the arguments into
 * searchMode and its fields. onViewCreated attaches a SongCursorAdapter and starts loader 0, whose
 * query onCreateLoader builds from that state. onLoadFinished swaps the cursor into the adapter,
 * toggles the empty view and sets a title with the match count. onDestroy destroys the loader and
 * closes the adapter.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.SongCursorAdapter;

import ui.decoration.DividerItemDecoration;

import com.lanlaza.app.singplay.R;

public class SearchResultFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    public static final int SEARCH_KEYWORD = 0;
    public static final int SEARCH_ARTIST = 1;

    /**
     * Defaults to SEARCH_KEYWORD when the arguments hold neither key; onCreateView, onCreateLoader
     * and onLoadFinished all branch on it.
     */
    public int searchMode;
    public String keyword;
    public long artistId;

    /**
     * 아티스트 이름으로 검색일 경우, 그 아티스트의 이름 (타이틀 표시용)
     */
    public String artistName;

    public RecyclerView recyclerView;
    public TextView emptyView;
    public SongCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // extra_keyword takes precedence, so if both keys are present the artist id and name
            // are ignored.
            if (args.containsKey("extra_keyword")) {
                searchMode = SEARCH_KEYWORD;
                keyword = args.getString("extra_keyword");
            } else if (args.containsKey("extra_artist_id")) {
                searchMode = SEARCH_ARTIST;
                artistId = args.getLong("extra_artist_id");
                artistName = args.getString("extra_artist_name");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        emptyView = v.findViewById(R.id.empty);
        // Only keyword searches set the no-results message; artist searches keep whatever empty
        // text the layout defines.
        if (searchMode == SEARCH_KEYWORD)
            emptyView.setText(R.string.msg_no_results);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new SongCursorAdapter(getContext(), recyclerView);

        recyclerView.setAdapter(adapter);

        // Loader id 0 matches destroyLoader(0) in onDestroy; initLoader reuses an existing loader
        // with that id rather than creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(0);

        if (adapter != null)
            adapter.close();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items inflated by the activity or other fragments, so this screen shows no menu
        // actions.
        menu.clear();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID};
        final StringBuilder selection = new StringBuilder();
        // The query requires IS_MUSIC, then accepts a file if its MIME type matches one of three
        // patterns or its path matches one of eight extension patterns, and finally applies the
        // mode-specific filter in the last group.
        selection.append(MediaStore.Audio.Media.IS_MUSIC + "!=0");
        selection.append(" AND ( ");
        selection.append("(");
        selection.append(MediaStore.Audio.Media.MIME_TYPE + "=? OR ");
        selection.append(MediaStore.Audio.Media.MIME_TYPE + "=? OR ");
        selection.append(MediaStore.Audio.Media.MIME_TYPE + " LIKE ?");
        selection.append(" ) OR ( ");
        // MIME 타입 외에 파일 확장자로도 음악 파일을 찾음
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ? OR ");
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ? OR ");
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ? OR ");
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ? OR ");
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ? OR ");
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ? OR ");
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ? OR ");
        selection.append(MediaStore.Audio.Media.DATA + " LIKE ?");
        selection.append(" )) AND (");
        if (searchMode == SEARCH_KEYWORD) {
            // The keyword here and the columns via LOWER are both lowercased so the match ignores
            // case; the keyword is embedded as a literal rather than passed as a placeholder.
            String keyword = this.keyword.toLowerCase();
            if (keyword.contains("'")) {
                // Doubling each single quote keeps it inside the SQL string literal, e.g. don't
                // becomes don''t, giving LIKE '%don''t%'.
                keyword = keyword.replaceAll("'", "''");
            }
            selection.append("LOWER(" + MediaStore.Audio.Media.ARTIST + ") LIKE '%" + keyword + "%' OR ");
            selection.append("LOWER(" + MediaStore.Audio.Media.TITLE + ") LIKE '%" + keyword + "%'");
            selection.append(")");

        } else if (searchMode == SEARCH_ARTIST) {
            // artistId is a long, so it is appended as a bare number without quoting.
            selection.append(MediaStore.Audio.Media.ARTIST_ID + "=" + artistId);
            selection.append(")");
        }
        // Eleven values fill the eleven placeholders in order: the first three are the MIME type
        // comparisons (the third a LIKE pattern), the last eight are the path LIKE patterns.
        final String[] selectionArgs = new String[]{"audio/mpeg3", "audio/x-mpeg-3", "audio/aac%", "%.mp3", "%.m4a", "%.m4r", "%.aac", "%.ac3", "%.flac", "%.ogg", "%.wav"};
        // Results are sorted by title in ascending order using the localized collation.
        return new CursorLoader(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(), selectionArgs, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is treated like an empty one, both for the empty view and for the count of
        // 0 in the title.
        if (data == null || data.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.swapCursor(data);

        if (searchMode == SEARCH_KEYWORD) {
            // Both modes use the same format string; keyword mode fills it with the search
            // keyword, artist mode with the artistName taken from the arguments.
            setTitle(String.format(getString(R.string.format_search_result), keyword, data == null ? 0 : data.getCount()));
        } else if (searchMode == SEARCH_ARTIST) {
            setTitle(String.format(getString(R.string.format_search_result), artistName, data == null ? 0 : data.getCount()));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorDataLoader) {

    }
}
