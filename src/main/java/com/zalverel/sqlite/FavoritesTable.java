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
	private Context context;
	private SQLiteDatabase sqlite_db;

	public FavoritesTable(Context context) {
		this.context = context;
	}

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
			values.put("id_post", post_id);
			sqlite_db.insert(ZalverelDB.TABLE_FAVORITES, null, values);
		}
	}

	public void removeFav(int post_id) {
		sqlite_db.delete(ZalverelDB.TABLE_FAVORITES, "id_post = ?", new String[] { String.valueOf(post_id) });
	}

	/**
	 * The favourite post ids, or null when there are none.
	 */
	public List<Integer> getAllFav() {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = sqlite_db.rawQuery("SELECT id_post FROM " + ZalverelDB.TABLE_FAVORITES + ";", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids.isEmpty() ? null : ids;
	}

	public boolean checkIfFavoriteInTable(int post_id) {
		Cursor cursor = sqlite_db.rawQuery("SELECT COUNT(*) FROM " + ZalverelDB.TABLE_FAVORITES + " WHERE id_post = ?;", new String[] { String.valueOf(post_id) });
		cursor.moveToFirst();
		boolean found = cursor.getInt(0) > 0;
		cursor.close();
		return found;
	}
}
