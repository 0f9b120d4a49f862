/*
 * Serves favorites, lyrics and memos from one SQLite database through the ContentProvider
 * interface. A static UriMatcher turns each incoming URI into an int code. Each of query, insert,
 * update, delete and getType switches on that code to pick a table; unmatched URIs throw
 * IllegalArgumentException, except in getType, which returns null. The nested DbHelper opens the
 * database once in onCreate and keeps it in mHelper, which every data method uses. Writes call
 * notifyChange, so cursors from query, which are tied to their request URI, can learn of changes.
 */
package com.lanlaza.app.singplay.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.util.AppConstants;

import java.util.HashMap;

public class KaraokeProvider extends ContentProvider implements AppConstants {
    public static final String TAG = KaraokeProvider.class.getSimpleName();

    public static final Uri CONTENT_URI = Uri.parse("content://com.lanlaza.app.singplay");

    public interface Tables {
        public static final String FAVORITE = "favorite";
        public static final String LYRIC = "lyric";
        public static final String MEMO = "memo";
    }

    /**
     * Match codes: favorite addresses the whole table and favorite/# a single row, while lyric and
     * memo have no per-row form.
     */
    public static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int FAVORITE = 0;
    public static final int FAVORITE_ID = 1;
    public static final int LYRIC = 2;
    public static final int MEMO = 3;

    static {
        sMatcher.addURI("com.lanlaza.app.singplay", "favorite", FAVORITE);
        // The # wildcard only matches a segment of digits, so the last path segment read for
        // FAVORITE_ID in query and delete is numeric.
        sMatcher.addURI("com.lanlaza.app.singplay", "favorite/#", FAVORITE_ID);
        sMatcher.addURI("com.lanlaza.app.singplay", "lyric", LYRIC);
        sMatcher.addURI("com.lanlaza.app.singplay", "memo", MEMO);
    }

    /**
     * Column names for the favorite table. _id is declared INTEGER PRIMARY KEY in onCreate, so it
     * is the SQLite rowid and equals the id that insert appends to its URI.
     */
    public interface FavoriteContract {
        public static final String _ID = "_id";
        public static final String ARTIST = "artist";
        public static final String ALBUM = "album";
        public static final String TITLE = "title";
        public static final String DATA = "_data";
        public static final String MIME_TYPE = "mime_type";
        public static final String DURATION = "duration";
        public static final String ALBUM_ID = "album_id";
        public static final String ARTIST_ID = "artist_id";
    }

    /**
     * The lyric and memo tables share this two-column shape, keyed by path. A second insert with
     * an existing path breaks the primary key, BaseSQLHelper.insert yields -1, and insert then
     * throws SQLException.
     */
    public interface LyricContract {
        public static final String PATH = "path";
        public static final String DATA = "data";
    }

    public interface MemoContract {
        public static final String PATH = "path";
        public static final String DATA = "data";
    }

    public static HashMap<String, String> sProjectionMap;

    /**
     * Because this class implements Tables, the bare names FAVORITE, LYRIC and MEMO inside it
     * resolve to the table name strings, not to the provider's int match codes of the same names.
     */
    public static class DbHelper extends BaseSQLHelper implements Tables {
        public static final String DATABASE_NAME = "karaokev2";
        /**
         * Raising this number makes the framework call onUpgrade on an existing database.
         */
        public static final int DATABASE_VERSION = 1;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // FAVORITE
            db.execSQL("CREATE TABLE " + FAVORITE + " (" + FavoriteContract._ID
                    + " INTEGER PRIMARY KEY, " + FavoriteContract.ARTIST + " TEXT,"
                    + FavoriteContract.ALBUM + " TEXT," + FavoriteContract.TITLE + " TEXT,"
                    + FavoriteContract.DATA + " TEXT NOT NULL," + FavoriteContract.MIME_TYPE + " TEXT,"
                    + FavoriteContract.DURATION + " INTEGER," + FavoriteContract.ALBUM_ID + " INTEGER,"
                    + FavoriteContract.ARTIST_ID + " INTEGER" + ");");
            // LYRIC
            db.execSQL("CREATE TABLE " + LYRIC + " (" + LyricContract.PATH
                    + " TEXT NOT NULL PRIMARY KEY," + LyricContract.DATA + " TEXT"
                    + ");");
            // MEMO
            db.execSQL("CREATE TABLE " + MEMO + " (" + MemoContract.PATH
                    + " TEXT NOT NULL PRIMARY KEY," + MemoContract.DATA + " TEXT"
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all favorites, lyrics and memos, and makes the tables anew.
            db.execSQL("DROP TABLE IF EXISTS " + FAVORITE);
            db.execSQL("DROP TABLE IF EXISTS " + LYRIC);
            db.execSQL("DROP TABLE IF EXISTS " + MEMO);
            onCreate(db);
        }
    }

    public DbHelper mHelper;

    @Override
    public boolean onCreate() {
        // getDB is null when getWritableDatabase threw inside the BaseSQLHelper constructor, where
        // the exception was only printed; the provider then reports false.
        mHelper = new DbHelper(getContext());
        if (mHelper.getDB() != null) {
            return true;
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sMatcher.match(uri)) {
            case FAVORITE:
                qb.setTables(Tables.FAVORITE);
                qb.setProjectionMap(sProjectionMap);
                break;

            // The numeric id from the path becomes a WHERE term, which SQLiteQueryBuilder ANDs
            // with the caller's selection. For example, favorite/5 with selection title=? reads
            // rows where _id=5 AND title=?.
            case FAVORITE_ID:
                qb.setTables(Tables.FAVORITE);
                qb.appendWhere(FavoriteContract._ID + "=" + uri.getLastPathSegment());
                break;

            case LYRIC:
                qb.setTables(Tables.LYRIC);
                qb.setProjectionMap(sProjectionMap);
                break;

            case MEMO:
                qb.setTables(Tables.MEMO);
                qb.setProjectionMap(sProjectionMap);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mHelper.getDB();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so a notifyChange on that URI, such as from update
        // or delete, tells the cursor's observers that the data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = null;
        // FAVORITE_ID is accepted, but the id in the path is not used. The row gets the id SQLite
        // assigns, or one supplied in values.
        switch (sMatcher.match(uri)) {
            case FAVORITE:
            case FAVORITE_ID:
                table = Tables.FAVORITE;
                break;
            case LYRIC:
                table = Tables.LYRIC;
                break;
            case MEMO:
                table = Tables.MEMO;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = mHelper.insert(table, values);
        // BaseSQLHelper.insert yields -1 both when SQLite rejects the row and when it catches an
        // SQLiteException, so any larger value is a real rowid.
        if (rowId > -1) {
            Uri insertUri = ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, table),
                    rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        throw new SQLException("Fail to add a new record into " + uri + ", rowId: " + rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String table = null;
        // For both favorite URI forms, the rows are chosen by selection and selectionArgs alone,
        // because the path id is not added to them.
        switch (sMatcher.match(uri)) {
            case FAVORITE:
            case FAVORITE_ID:
                table = Tables.FAVORITE;
                break;
            case LYRIC:
                table = Tables.LYRIC;
                break;
            case MEMO:
                table = Tables.MEMO;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int count = mHelper.update(table, values, selection, selectionArgs);

        // Observers are told only when at least one row changed. A failed update reads as 0
        // because BaseSQLHelper.update catches SQLiteException.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        switch (sMatcher.match(uri)) {
            case FAVORITE:
                count = mHelper.delete(Tables.FAVORITE, where, whereArgs);
                break;
            case FAVORITE_ID:
                // Builds _id=? and ANDs any caller where clause in parentheses, so an OR inside it
                // cannot widen the match. For example, favorite/5 with where title=? and whereArgs
                // [A] becomes _id=? AND (title=?) with args [5, A].
                String favoriteId = uri.getLastPathSegment();
                StringBuffer selection = new StringBuffer();
                selection.append(FavoriteContract._ID + "=?");
                if (!TextUtils.isEmpty(where)) {
                    selection.append(" AND (" + where + ")");
                }
                // The id binds the first "?", the caller's arguments the rest.
                String[] args = new String[(whereArgs == null ? 0 : whereArgs.length) + 1];
                args[0] = favoriteId;
                if (whereArgs != null) {
                    System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
                }
                count = mHelper.delete(Tables.FAVORITE, selection.toString(), args);
                break;
            case LYRIC:
                count = mHelper.delete(Tables.LYRIC, where, whereArgs);
                break;
            case MEMO:
                count = mHelper.delete(Tables.MEMO, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Unlike update, this notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Dir types mark URIs that address a whole table, and the item type marks the single-row
        // favorite form.
        switch (sMatcher.match(uri)) {
            case FAVORITE:
                return "vnd.android.cursor.dir/favorite";
            case FAVORITE_ID:
                return "vnd.android.cursor.item/favorite";
            case LYRIC:
                return "vnd.android.cursor.dir/lyric";
            case MEMO:
                return "vnd.android.cursor.dir/memo";
            default:
                return null;
        }
    }
}
