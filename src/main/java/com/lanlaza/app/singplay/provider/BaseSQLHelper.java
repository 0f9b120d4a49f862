package com.lanlaza.app.singplay.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base helper that opens one writable database when it is built and keeps it in mDB. The wrappers
 * below go through getDB() and catch SQLite errors, printing them and returning null, -1 or 0
 * instead of throwing.
 */
public abstract class BaseSQLHelper extends SQLiteOpenHelper {
	public static final String TAG = BaseSQLHelper.class.getSimpleName();
	/**
	 * Null if opening failed in the constructor or after close(). The providers test this through
	 * getDB() in their onCreate.
	 */
	public SQLiteDatabase mDB;

	public BaseSQLHelper(Context context, String name, int version) {
		super(context, name, null, version);
		try {
			// This runs the subclass's onCreate or onUpgrade before the subclass constructor body
			// and field initialisers have run, so those callbacks must not rely on subclass
			// fields.
			mDB = getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete the record.
	 *
	 * @see {@link android.database.sqlite.SQLiteDatabase#delete(String, String, String[])}
	 * @param table
	 * @param whereClause
	 * @return The number of rows affected if a whereClause is passed in, 0
	 *         otherwise. To remove all rows and get a count pass "1" as the
	 *         whereClause.
	 */
	public int delete(String table, String whereClause) {
		// With null whereArgs the clause must hold no '?' placeholders.
		return delete(table, whereClause, null);
	}

	/**
	 * Execute non-SELECT SQL
	 * @see {@link android.database.sqlite.SQLiteDatabase#execSQL(String)}
	 * @param sql DB SQL
	 */
	public void execSQL(String sql) {
		// A failed statement is printed and swallowed, so callers cannot tell it failed.
		try {
			getDB().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get database instance
	 */
	public SQLiteDatabase getDB() {
		return mDB;
	}

	/**
	 * Insert the new record.
	 * @see {@link SQLiteDatabase#insert(String, String, android.content.ContentValues)}
	 * @param table Table name to insert
	 * @param values Content Value
	 * @return the row ID of the newly inserted row OR -1 if an error occurred
	 */
	public long insert(String table, ContentValues values) {
		// -1 is also SQLiteDatabase.insert's own failure value, so callers get the same result
		// whether insert failed quietly or threw.
		long insertedId = -1;
		try {
			SQLiteDatabase db = getDB();
			insertedId = db.insert(table, null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return insertedId;
	}

	/**
	 * @see {@link android.database.sqlite.SQLiteDatabase#query(String, String[], String, String[], String, String, String, String)}
	 * @param table The table name to compile the query against.
	 * @param projection A list of which columns to return. 
	 * @param selection Raw text SQL WHERE condition without the 'WHERE' itself.
	 * @param selectionArgs You may include '?'s in selection, 
	 * 						which will be replaced by the values 
	 * 						from selectionArgs, in order that 
	 * 						they appear in the selection.
	 * @param groupBy A filter declare how to group rows, 
	 * 				  formatted as an SQL GROUP BY clause 
	 * 				  (excluding the GROUP BY itself). 
	 * 				  Passing null will cause the rows not be grouped.
	 * @param having A filter declare which row groups to include 
	 * 				 in the cursor, if row grouping is being used, 
	 * 				 formatted as an SQL HAVING clause (excluding 
	 * 				 the HAVING itself). Passing null will cause 
	 * 				 all row groups to be included, and is 
	 * 				 required when row grouping is not being used.
	 * @param sortOrder How to order the rows, formatted as an 
	 * 					SQL ORDER BY clause (excluding the ORDER BY itself). 
	 * 					Passing null will use the default sort order, 
	 * 					which may be unordered.
	 * @param limit Limits the number of rows returned by the query, 
	 * 				formatted as LIMIT clause. Passing null denotes no LIMIT clause.
	 * @return A Cursor object, which is positioned before the first entry. 
	 * 		   Note that Cursors are not synchronized, see the documentation 
	 * 		   for more details
	 */
	public Cursor query(String table, 
						String[] projection, 
						String selection,
						String[] selectionArgs, 
						String groupBy, 
						String having, 
						String sortOrder, 
						String limit) {
		// Stays null when the query throws, so callers must null-check the cursor.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDB();
			cursor = db.query(table, projection, selection, selectionArgs,
				groupBy, having, sortOrder, limit);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Select rows with SQL
	 *
	 * @see {@link android.database.sqlite.SQLiteDatabase#rawQuery(String, String[])}
	 * @param sql The SQL statement
	 * @return A Cursor object, which is positioned before the first entry. 
	 * 		   Note that Cursors are not synchronized, see the documentation 
	 * 		   for more details
	 */
	public Cursor rawQuery(String sql) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDB();
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Update the records.
	 *
	 * @see {@link android.database.sqlite.SQLiteDatabase#update(String, android.content.ContentValues, String, String[])} 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @return The number of rows updated
	 */
	public int update(String table,
			ContentValues values,
			String whereClause) {
		return update(table, values, whereClause, null);
	}

	/**
	 * Delete the record.
	 *
	 * @see {@link android.database.sqlite.SQLiteDatabase#delete(String, String, String[])}
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return The number of rows affected if a whereClause is passed in, 0
	 *         otherwise. To remove all rows and get a count pass "1" as the
	 *         whereClause.
	 */
	public int delete(String table, String whereClause,
			String[] whereArgs) {
		// 0 after an exception looks the same as a where clause that matched no rows.
		int affectedRows = 0;
		try {
			SQLiteDatabase db = getDB();
			affectedRows = db.delete(table, whereClause, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return affectedRows;
	}

	/**
	 * Update the records.
	 *
	 * @see {@link SQLiteDatabase#update(String, android.content.ContentValues, String, String[])} 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return The number of rows updated
	 */
	public int update(String table,
			ContentValues values,
			String whereClause,
			String[] whereArgs) {
		int affectedRows = 0;
		try {
			SQLiteDatabase db = getDB();
			affectedRows = db.update(table, values, whereClause, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return affectedRows;
	}

	/**
	 * Execute SQL with bindArgs
	 *
	 * @see {@link android.database.sqlite.SQLiteDatabase#execSQL(String, Object[])}
	 * @param sql
	 * @param bindArgs
	 */
	public void execSQL(String sql, Object[] bindArgs) {
		try {
			getDB().execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs,
			String groupBy, String having, String sortOrder) {
		return query(table, projection, selection, selectionArgs, groupBy, having, sortOrder, null);
	}

	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
	}

	/**
	 * No selectionArgs here, so selection must not use '?'.
	 */
	public Cursor query(String table, String[] projection, String selection, String sortOrder) {
		return query(table, projection, selection, null, null, null, sortOrder, null);
	}

	/**
	 * Every column of every row.
	 */
	public Cursor query(String table) {
		return query(table, null, null, null, null, null, null, null);
	}

	@Override
	public void close() {
		// Read into a local, close it, then clear the field. A second close() then does nothing,
		// and getDB() returns null afterwards.
		SQLiteDatabase db = mDB;
		if (db != null) {
			db.close();
			mDB = null;
		}
	}
}
