/*
 * Builds song entries from the device's audio media store, or failing that from the tags inside an
 * audio file. Each store lookup queries the content resolver, moves to the first row and hands the
 * cursor to the Cursor constructor, which reads columns by name. fromUri chooses by uri scheme
 * among a provider query, a path lookup against the DATA column and tag extraction. The lookups
 * print and swallow exceptions and return null when nothing is found, so callers must check the
 * result. Two entries are equal when they share a known id or the same path.
 */
package com.lanlaza.app.singplay.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SongItem extends Item {

    public static final String TAG = SongItem.class.getSimpleName();

    /**
     * Marks an entry not backed by a media-store row; entries built from a path or from file tags
     * keep it, and equals then falls back to comparing paths.
     */
    public static final long UNKNOWN_ID = -1;

    /**
     * Columns requested by the store lookups in fromId, fromTitle and the file branch of fromUri;
     * the Cursor constructor reads each of them by name.
     */
    public static final String[] PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID
    };

    public long id = UNKNOWN_ID;
    public String title;
    public String artist;
    public String album;
    public long albumId;
    public long artistId;
    public String path;
    /**
     * Length from the store's DURATION column or the file's duration tag; stays 0 when neither
     * gives a value.
     */
    public long duration;
    public String mimeType;

    public SongItem() {

    }

    public SongItem(String path) {
        this.path = path;
    }

    /**
     * Reads the current row only, so the caller must have moved the cursor onto a row first. Any
     * failure is printed and swallowed, leaving the fields assigned up to that point and the rest
     * at their defaults.
     */
    public SongItem(Cursor cursor) {
        try {
            id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
            album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            // Keeps path non-null for equals when the store row has no DATA value.
            if (path == null) {
                path = "";
            }
            mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards only against a null cursor; an empty or unpositioned cursor is not checked here.
     */
    public static SongItem fromCursor(Cursor cursor) {

        if (cursor == null) {
            return null;
        }

        return new SongItem(cursor);
    }

    /**
     * Looks up the one store row whose _ID equals songId as text; returns null when no row matches
     * or the query fails.
     */
    public static SongItem fromId(Context context, String songId) {

        SongItem item = null;

        try {
            String selection = MediaStore.Audio.Media._ID + "=?";
            String[] selectionArgs = { songId };
            Cursor c = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    null,
                    null
            );

            if (c != null) {
                if (c.moveToFirst()) {
                    item = fromCursor(c);
                }

                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Reads tags straight from the file through its descriptor. The result keeps UNKNOWN_ID and
     * album and artist ids of 0, and is null when the file cannot be opened or the retriever fails
     * before the entry is created.
     */
    public static SongItem fromMetadata(File songFile) {

        MediaMetadataRetriever mediaMetadataRetriever = null;
        FileInputStream in = null;
        SongItem item = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            in = new FileInputStream(songFile);
            mediaMetadataRetriever.setDataSource(in.getFD());

            item = new SongItem(songFile.getAbsolutePath());
            item.title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            item.artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            item.album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            item.mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration tag may be absent, empty or the literal text "null"; in each of these
            // cases duration stays 0.
            if (!TextUtils.isEmpty(duration) && !"null".equalsIgnoreCase(duration)) {
                // The tag is parsed as whole milliseconds; a non-numeric value throws, is caught
                // below, and the partly filled entry is still returned without the title fallback.
                item.duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }

            // With no title tag, the file name including its extension stands in, e.g. "song.mp3".
            if (TextUtils.isEmpty(item.title)) {
                item.title = songFile.getName();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released on every path so the retriever's native resources and the file are freed.
            if (mediaMetadataRetriever != null) {
                try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (in != null) {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        return item;
    }

    /**
     * Exact title match; when several songs share the title, only the first row returned is used.
     */
    public static SongItem fromTitle(Context context, String songTitle) {

        SongItem item = null;

        try {
            String selection = MediaStore.Audio.Media.TITLE + "=?";
            String[] selectionArgs = { songTitle };
            Cursor c = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    null,
                    null
            );

            if (c != null) {
                if (c.moveToFirst()) {
                    item = fromCursor(c);
                }

                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Schemes other than content and file give null.
     */
    public static SongItem fromUri(Context context, Uri uri) {
        Logger.debug(TAG, "fromUri uri: " + uri);

        SongItem item = null;

        // A null context or uri returns null before any query is made.
        if (context == null || uri == null) {
            return item;
        }

        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                if ("com.metago.astro.filecontent".equals(uri.getHost())) {
                    // This provider exposes plain files; resolve them as a file uri
                    item = fromUri(context, Uri.parse("file://" + uri.getPath().replaceFirst("/file", "")));
                } else {
                    String selection = null;
                    String[] selectionArgs = null;
                    String sortOrder = null;

                    // A null projection asks for every column, because this provider's columns are
                    // not the store's. The Cursor constructor picks the ones it needs by name; a
                    // row lacking one before DATA leaves the path unread, and gives no song.
                    Cursor c = context.getContentResolver().query(
                            uri,
                            null,
                            selection,
                            selectionArgs,
                            sortOrder
                    );

                    if (c != null) {
                        if (c.moveToFirst()) {
                            item = fromCursor(c);
                            if (item.path == null) {
                                item = null;
                            }
                        }

                        c.close();
                    }
                }
            } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                String selection = MediaStore.Audio.Media.DATA + "=?";
                String[] selectionArgs = {uri.getPath()};

                Cursor c = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION,
                        selection,
                        selectionArgs,
                        null,
                        null
                );

                if (c != null) {
                    if (c.moveToFirst()) {
                        item = fromCursor(c);
                    }

                    c.close();
                }

                // A file the store does not know is read from its own tags instead.
                if (item == null) {
                    item = fromMetadata(new File(uri.getPath()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Checks in order: same instance, then matching id when this id is known, then equal paths.
     * Two entries both at UNKNOWN_ID with path "/a.mp3" are equal by path, and entries with
     * different ids but the same path are equal too.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (id != UNKNOWN_ID && id == ((SongItem) o).id) {
            return true;
        }

        if (path.equals(((SongItem) o).path)) {
            return true;
        }

        return false;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /**
     * One field per line, each followed by a comma except duration, inside braces.
     */
    @Override
    public String toString() {
        String fields = "{";
        fields += "\nid: "+id+",";
        fields += "\ntitle: "+title+",";
        fields += "\nartist: "+artist+",";
        fields += "\nartistId: "+artistId+",";
        fields += "\nalbum: "+album+",";
        fields += "\nalbumId: "+albumId+",";
        fields += "\npath: "+path+",";
        fields += "\nmimeType: "+mimeType+",";
        fields += "\nduration: "+duration;
        fields += "\n}";
        return fields;
    }
}
