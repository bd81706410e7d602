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
	public static final String TABLE_CACHE = "TB_cache";
	public static final String COL_ID = "_id";
	public static final String COL_TYPE = "type";
	public static final String COL_ITEM_ID = "item_id";
	public static final String COL_CONTENT = "content";
	public static final int NUM_COL_CONTENT = 3;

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
		sqlite_db.delete(TABLE_CACHE, COL_TYPE + " = ? AND " + COL_ITEM_ID + " = ?", args);
		ContentValues values = new ContentValues();
		values.put(COL_TYPE, type);
		values.put(COL_ITEM_ID, item_id);
		values.put(COL_CONTENT, content);
		sqlite_db.insert(TABLE_CACHE, null, values);
	}

	/**
	 * Returns the stored copy, or null when there is none.
	 */
	public String getContent(int type, int item_id) {
		Cursor cursor = sqlite_db.rawQuery("SELECT * FROM " + TABLE_CACHE + " WHERE " + COL_TYPE + " = ? AND " + COL_ITEM_ID + " = ?;",
				new String[] { String.valueOf(type), String.valueOf(item_id) });
		String content = cursor.moveToFirst() ? cursor.getString(NUM_COL_CONTENT) : null;
		cursor.close();
		return content;
	}
}
