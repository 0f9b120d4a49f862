/*
 * Browses the external storage as a list. showFolder reads a folder's children, keeps the visible
 * folders and the files isAudio accepts, sorts them and hands them to a FileBrowserAdapter
 * together with the folder's path. Taps come back through onItemClick, which opens a folder or, on
 * the '..' row, its parent. The current folder is kept in folder, so refreshContent lists it again
 * rather than returning to the root.
 */
package com.lanlaza.app.singplay.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.BaseItemAdapter;
import app.adapter.FileBrowserAdapter;

import ui.decoration.DividerItemDecoration;

import com.lanlaza.app.singplay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Library page browsing the storage's folders and audio files. Below the storage root the folder
 * itself comes first, shown as "..", and a tap on it goes up.
 */
public class LibraryFolderFragment extends TabContentFragment implements BaseItemAdapter.ItemClickListener<File> {
    public RecyclerView recyclerView;
    public TextView emptyView;
    public FileBrowserAdapter adapter;
    /**
     * Read once, when the fragment is constructed; showFolder compares against it to decide on the
     * '..' row.
     */
    public final File root = Environment.getExternalStorageDirectory();
    /**
     * Null until the first showFolder call.
     */
    public File folder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        emptyView = v.findViewById(R.id.empty);

        adapter = new FileBrowserAdapter(getContext(), recyclerView);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void refreshContent() {
        showFolder(folder == null ? root : folder);
    }

    public void showFolder(File folder) {
        this.folder = folder;
        List<File> items = new ArrayList<>();
        // listFiles returns null for a path it cannot list, which gives an empty list here.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden() && (file.isDirectory() || isAudio(file.getName()))) {
                    items.add(file);
                }
            }
        }
        // Folders first, then by name
        Collections.sort(items, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // A folder sorts before a file. Otherwise names compare ignoring case, so "Alpha"
                // comes before "beta".
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        if (!folder.equals(root)) {
            // The folder is added after sorting so it stays at the top, where it acts as the '..'
            // row.
            items.add(0, folder);
        }
        adapter.setCurrentPath(folder.getAbsolutePath());
        adapter.clear();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        // Below the root the list holds at least the '..' row, so the empty text can appear only
        // at the root.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static boolean isAudio(String name) {
        // Takes the text after the last dot, so "Song.MP3" gives "mp3". A name without a dot gives
        // index -1, so the whole name, lowercased, is compared.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return Arrays.asList(AUDIO_EXTENSIONS).contains(extension);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, File item) {
        if (item.isDirectory()) {
            // The '..' row is the current folder itself, so a tap on an item with the same path
            // opens its parent; any other folder opens. Taps on files do nothing here.
            showFolder(item.getAbsolutePath().equals(folder.getAbsolutePath()) ? item.getParentFile() : item);
        }
    }
}
