/*
 * Stores notices in one SQLite table and exposes them through the ContentProvider interface, under
 * an authority of its own. The static UriMatcher maps notice to the whole table and notice/# to
 * one row. Each data method switches on that code and reaches the table through the DbHelper
 * opened in onCreate. Query cursors are tied to their request URI. A successful insert, an update
 * that changes rows, and every delete send notifyChange so those cursors can refresh.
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
import app.util.Logger;

import java.util.HashMap;

public class NoticeProvider extends ContentProvider implements AppConstants {
    public static final String TAG = NoticeProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.lanlaza.app.singplay.notice";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public interface Tables {
        public static final String NOTICE = "notice";
    }

    /**
     * Column names of the notice table. The NOTICE column shares its name with the table, and flag
     * and status start at 0 when an insert leaves them out.
     */
    public interface NoticeContract {
        public static final String _ID = "_id";
        public static final String IDX = "idx";
        public static final String  TYPE = "type";
        public static final String FLAG = "flag";
        public static final String NOTICE = "notice";
        public static final String STATUS = "status";
    }

    public static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int NOTICE = 0;
    public static final int NOTICE_ID = 1;
    
    static {
        sMatcher.addURI(AUTHORITY, "notice", NOTICE);
        // The # wildcard only matches a segment of digits, so the last path segment read for
        // NOTICE_ID in query and delete is numeric.
        sMatcher.addURI(AUTHORITY, "notice/#", NOTICE_ID);
    }

    public static HashMap<String, String> sProjectionMap;

    /**
     * Because this class implements Tables, the bare NOTICE inside it is the table name string,
     * not the provider's int match code.
     */
    public static class DbHelper extends BaseSQLHelper implements Tables {
        public static final String DATABASE_NAME = "noticev2";
        public static final int DATABASE_VERSION = 1;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops SQLite from reusing the _id of a deleted notice, so an id once
            // returned by insert never names a later row.
            db.execSQL("CREATE TABLE " + NOTICE + " ("
                    + NoticeContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NoticeContract.IDX + " INTEGER, "
                    + NoticeContract.TYPE + " TEXT, "
                    + NoticeContract.FLAG + " INTEGER DEFAULT 0, "
                    + NoticeContract.NOTICE + " TEXT, "
                    + NoticeContract.STATUS + " INTEGER DEFAULT 0"
                    + ");");
            Logger.debug(TAG, "onCreate NOTICE");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all stored notices, and makes the table anew.
            db.execSQL("DROP TABLE IF EXISTS "  + NOTICE);
            onCreate(db);
        }
    }

    public DbHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DbHelper(getContext());
        // getDB is null when opening the database threw in the BaseSQLHelper constructor; the
        // provider then reports false.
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
            case NOTICE:
                qb.setTables(Tables.NOTICE);
                qb.setProjectionMap(sProjectionMap);
                break;

            case NOTICE_ID:
                qb.setTables(Tables.NOTICE);
                // The path id becomes a WHERE term ANDed with the caller's selection. For example,
                // notice/3 with status=? reads rows where _id=3 AND status=?.
                qb.appendWhere(NoticeContract._ID + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mHelper.getDB();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = null;
        // Both URI forms insert into the one table, and the id in a notice/# path is ignored.
        switch (sMatcher.match(uri)) {
            case NOTICE:
            case NOTICE_ID:
                table = Tables.NOTICE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = mHelper.insert(table, values);
        // A value of -1 covers both a rejected row and an SQLiteException caught in
        // BaseSQLHelper.insert.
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
        // Rows are chosen by selection and selectionArgs for both URI forms. The path id of
        // notice/# is not applied here.
        switch (sMatcher.match(uri)) {
            case NOTICE:
            case NOTICE_ID:
                table = Tables.NOTICE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int count = mHelper.update(table, values, selection, selectionArgs);

        // Observers are told only when at least one row changed. An update that throws
        // SQLiteException reads as 0.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        switch (sMatcher.match(uri)) {
            case NOTICE:
                count = mHelper.delete(Tables.NOTICE, where, whereArgs);
                break;

            case NOTICE_ID:
                // The id binds _id=?, and any caller where clause is ANDed in parentheses so an OR
                // in it cannot widen the match. For example, notice/3 with where status=? and
                // whereArgs [1] gives _id=? AND (status=?) with args [3, 1].
                String noticeId = uri.getLastPathSegment();
                StringBuffer selection = new StringBuffer();
                selection.append(NoticeContract._ID + "=?");
                if (!TextUtils.isEmpty(where)) {
                    selection.append(" AND (" + where + ")");
                }
                // The id binds the first "?", the caller's arguments the rest.
                String[] args = new String[(whereArgs == null ? 0 : whereArgs.length) + 1];
                args[0] = noticeId;
                if (whereArgs != null) {
                    System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
                }
                count = mHelper.delete(Tables.NOTICE, selection.toString(), args);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // An unmatched URI returns null here, while the data methods throw for it.
        switch (sMatcher.match(uri)) {
            case NOTICE:
                return "vnd.android.cursor.dir/notice";
            case NOTICE_ID:
                return "vnd.android.cursor.item/notice";
            default:
                return null;
        }
    }
}
