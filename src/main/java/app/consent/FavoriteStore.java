/*
 * Keeps the set of favorite song paths in memory, mirrored from rows in the favorites content
 * provider. The constructor fills the set through reload, and addFavorite, removeFavorite and
 * clearFavorites update the provider and the set together, while isFavorite and size answer from
 * the set alone. Change listeners are held separately and are called only when a caller invokes
 * notifyListeners, which none of the mutating methods does.
 */
package app.consent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import app.util.AppConstants;

import com.lanlaza.app.singplay.model.SongItem;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteStore implements AppConstants {
    public static FavoriteStore instance;

    public final Set<String> favoritePaths;
    public final List<ChangeListener> listeners;
    public final Context context;

    public interface ChangeListener {
        void onChanged(Object item);
    }

    public FavoriteStore(Context context) {
        this.favoritePaths = new HashSet<>();
        this.listeners = new ArrayList<>();
        this.context = context;
        this.reload();
    }

    /**
     * On API 26 and later this only checks that the string parses as a path, so a missing file
     * still counts as valid; on older versions the file must exist. A null path is invalid on
     * both.
     */
    public static boolean isValidPath(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Paths.get(path);
            } catch (InvalidPathException | NullPointerException ex) {
                return false;
            }
            return true;
        } else {
            boolean found;
            
            try {
                found = new File(path).exists();
            } catch (NullPointerException ex) {
                found = false;
            }

            return found;
        }
    }

    public void clearFavorites() {
        this.context.getContentResolver().delete(FAVORITE_URI, null, null);
        this.favoritePaths.clear();
    }

    public void reload() {
        this.favoritePaths.clear();

        Cursor cursor = this.context.getContentResolver().query(FAVORITE_URI, new String[] { "_data" }, null, null, null);

        if (cursor != null) {
            // entries whose file path is no longer valid are removed from the provider
            while (cursor.moveToNext()) {
                if (isValidPath(cursor.getString(0))) {
                    this.favoritePaths.add(cursor.getString(0));
                } else {
                    deleteByPath(cursor.getString(0));
                }
            }
            cursor.close();
        }
    }

    /**
     * Null and duplicate listeners are ignored, with duplicates detected through equals.
     */
    public void addListener(ChangeListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (this) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public synchronized void removeListener(ChangeListener listener) {
        if (listener == null) {
            return;
        }

        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    public void addFavorite(SongItem item) {
        // Membership is by path only, so a second item with the same path is ignored.
        if (item == null || isFavorite(item)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("artist", item.getArtist());
        values.put("album", item.getAlbum());
        values.put("title", item.getTitle());
        values.put("_data", item.getPath());
        values.put("mime_type", item.getMimeType());
        values.put("duration", item.getDuration());
        values.put("album_id", item.getAlbumId());
        values.put("artist_id", item.getArtistId());

        try {
            // An insert exception is printed and swallowed, and the path is added to the in-memory
            // set either way.
            this.context.getContentResolver().insert(FAVORITE_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.favoritePaths.add(item.getPath());
    }

    public void removeFavorite(SongItem item) {
        if (item == null || !isFavorite(item)) {
            return;
        }

        context.getContentResolver().delete(FAVORITE_URI, "_data=?", new String[] { item.getPath() });
        favoritePaths.remove(item.getPath());
    }

    public boolean isFavorite(SongItem item) {
        if (item == null) {
            return false;
        }

        return favoritePaths.contains(item.getPath());
    }

    public int size() {
        return favoritePaths.size();
    }

    /**
     * Deletes provider rows only and leaves the in-memory set untouched; reload uses it for rows
     * it does not add to the set.
     */
    public void deleteByPath(String path) {
        context.getContentResolver().delete(FAVORITE_URI, "_data=?", new String[] { path });
    }

    public void notifyListeners(Object item) {
        ChangeListener[] items = null;

        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners during onChanged without disturbing this loop.
        synchronized (this) {
            items = new ChangeListener[listeners.size()];
            listeners.toArray(items);
        }

        for (ChangeListener listener : items) {
            listener.onChanged(item);
        }
    }

    /**
     * Created lazily with the first caller's context; later contexts are ignored.
     */
    public static FavoriteStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteStore(context);
        }
        return instance;
    }
}
