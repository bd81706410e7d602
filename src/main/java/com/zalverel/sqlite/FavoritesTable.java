/*
 * Stores post ids in TB_favorite through the shared ZalverelDB connection: open() takes one use of
 * it, the four query methods read and write it, and close() gives the use back. insertFav asks
 * checkIfFavoriteInTable first, so an id added through it is stored at most once.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the reader's favourite posts; the posts themselves stay in PostsTable. open() must
 * be called before any query.
 */
public class FavoritesTable {
	public static final String TABLE_FAVORITES = "TB_favorite";
	public static final String COL_ID = "_id";
	public static final String COL_ID_POST = "id_post";
	/**
	 * Cursor index of id_post in SELECT *: ZalverelDB creates the table as _id then id_post, so 0
	 * is _id and 1 is the post id.
	 */
	public static final int NUM_COL_ID_POST = 1;

	private Context context;
	private SQLiteDatabase sqlite_db;

	public FavoritesTable(Context context) {
		this.context = context;
	}

	/**
	 * getInstance must run before openDatabase, which uses the helper it sets; each open needs one
	 * close, since the connection is shared and counted.
	 */
	public void open() {
		ZalverelDB.getInstance(context);
		sqlite_db = ZalverelDB.openDatabase();
	}

	public void close() {
		ZalverelDB.getInstance(context);
		ZalverelDB.closeDatabase();
	}

	public void insertFav(int post_id) {
		if (!checkIfFavoriteInTable(post_id)) {
			ContentValues values = new ContentValues();
			values.put(COL_ID_POST, post_id);
			sqlite_db.insert(TABLE_FAVORITES, null, values);
		}
	}

	public void removeFav(int post_id) {
		sqlite_db.delete(TABLE_FAVORITES, COL_ID_POST + " = ?", new String[] { String.valueOf(post_id) });
	}

	/**
	 * The favourite post ids, or null when there are none.
	 */
	public List<Integer> getAllFav() {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = sqlite_db.rawQuery("SELECT * FROM " + TABLE_FAVORITES + ";", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(NUM_COL_ID_POST));
		}
		cursor.close();
		return ids.isEmpty() ? null : ids;
	}

	public boolean checkIfFavoriteInTable(int post_id) {
		// COUNT(*) returns one row even with no match, so moveToFirst lands on a row and getInt(0)
		// is 0 for a missing id.
		Cursor cursor = sqlite_db.rawQuery("SELECT COUNT(*) FROM " + TABLE_FAVORITES + " WHERE " + COL_ID_POST + " = ?;", new String[] { String.valueOf(post_id) });
		cursor.moveToFirst();
		boolean found = cursor.getInt(0) > 0;
		cursor.close();
		return found;
	}
}
