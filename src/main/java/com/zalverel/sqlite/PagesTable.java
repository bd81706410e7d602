package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu's pages, kept for use without a connection; the column order is the one Page(Cursor)
 * reads. open() must be called before any query.
 */
public class PagesTable {
	private Context context;
	private SQLiteDatabase sqlite_db;

	public PagesTable(Context context) {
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
	 * A page is identified by its id and list type; a stored one is replaced.
	 */
	public void insertItemWithCheck(Page page) {
		sqlite_db.delete(ZalverelDB.TABLE_PAGES, "id = ? AND list_type = ?", new String[] { String.valueOf(page.getId()), page.getList_type() });
		ContentValues values = new ContentValues();
		values.put("id", page.getId());
		values.put("link", page.getLink());
		values.put("ml_link", page.getMl_link());
		values.put("title", page.getTitle());
		values.put("ml_image_url", page.getMl_image_url());
		values.put("children", page.getChildren_json());
		values.put("list_type", page.getList_type());
		sqlite_db.insert(ZalverelDB.TABLE_PAGES, null, values);
	}

	public int checkIfHasData(String list_type) {
		Cursor cursor = sqlite_db.rawQuery("SELECT COUNT(*) FROM " + ZalverelDB.TABLE_PAGES + " WHERE list_type = ?;", new String[] { list_type });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * The pages of that list type in the order they were stored.
	 */
	public List<Page> getByType(String list_type) {
		List<Page> pages = new ArrayList<Page>();
		Cursor cursor = sqlite_db.rawQuery("SELECT * FROM " + ZalverelDB.TABLE_PAGES + " WHERE list_type = ? ORDER BY _id;", new String[] { list_type });
		while (cursor.moveToNext()) {
			pages.add(new Page(cursor));
		}
		cursor.close();
		return pages;
	}
}
