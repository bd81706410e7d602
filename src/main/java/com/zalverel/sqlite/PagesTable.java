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
	public static final String TABLE_PAGES = "TB_page";
	public static final String COL_ID = "_id";
	public static final String COL_ID_PAGE = "id";
	public static final String COL_LINK = "link";
	public static final String COL_ML_LINK = "ml_link";
	public static final String COL_TITLE = "title";
	public static final String COL_ML_IMAGE_URL = "ml_image_url";
	public static final String COL_CHILDREN = "children";
	public static final String COL_LIST_TYPE = "list_type";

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
	 * A page is identified by its id and list type; a stored one is updated where it is, so that
	 * it keeps its place in the menu.
	 */
	public void insertItemWithCheck(Page page) {
		ContentValues values = new ContentValues();
		values.put(COL_ID_PAGE, page.getId());
		values.put(COL_LINK, page.getLink());
		values.put(COL_ML_LINK, page.getMl_link());
		values.put(COL_TITLE, page.getTitle());
		values.put(COL_ML_IMAGE_URL, page.getMl_image_url());
		values.put(COL_CHILDREN, page.getChildren_json());
		values.put(COL_LIST_TYPE, page.getList_type());
		if (sqlite_db.update(TABLE_PAGES, values, COL_ID_PAGE + " = ? AND " + COL_LIST_TYPE + " = ?",
				new String[] { String.valueOf(page.getId()), page.getList_type() }) == 0) {
			sqlite_db.insert(TABLE_PAGES, null, values);
		}
	}

	public int checkIfHasData(String list_type) {
		Cursor cursor = sqlite_db.rawQuery("SELECT COUNT(*) FROM " + TABLE_PAGES + " WHERE " + COL_LIST_TYPE + " = ?;", new String[] { list_type });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * The pages of that list type in the order they were first stored.
	 */
	public List<Page> getByType(String list_type) {
		List<Page> pages = new ArrayList<Page>();
		Cursor cursor = sqlite_db.rawQuery("SELECT * FROM " + TABLE_PAGES + " WHERE " + COL_LIST_TYPE + " = ? ORDER BY " + COL_ID + ";", new String[] { list_type });
		while (cursor.moveToNext()) {
			pages.add(new Page(cursor));
		}
		cursor.close();
		return pages;
	}
}
