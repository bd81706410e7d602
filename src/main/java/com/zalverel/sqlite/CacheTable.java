package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Offline copies of fetched HTML: type 0 the static home, 1 a page, 2 a post. open() must be
 * called before any query.
 */
public class CacheTable {
	private Context context;
	private SQLiteDatabase sqlite_db;

	public CacheTable(Context context) {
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

	/**
	 * Replaces the stored copy of this item, if any.
	 */
	public void insertItemWithCheck(int type, int item_id, String content) {
		String[] args = new String[] { String.valueOf(type), String.valueOf(item_id) };
		sqlite_db.delete(ZalverelDB.TABLE_CACHE, "type = ? AND item_id = ?", args);
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("item_id", item_id);
		values.put("content", content);
		sqlite_db.insert(ZalverelDB.TABLE_CACHE, null, values);
	}

	/**
	 * Returns the stored copy, or null when there is none.
	 */
	public String getContent(int type, int item_id) {
		Cursor cursor = sqlite_db.rawQuery("SELECT content FROM " + ZalverelDB.TABLE_CACHE + " WHERE type = ? AND item_id = ?;",
				new String[] { String.valueOf(type), String.valueOf(item_id) });
		String content = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return content;
	}
}
