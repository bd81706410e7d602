package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu's categories, kept for use without a connection. open() must be called before any
 * query.
 */
public class CategoriesTable {
	public static final String TABLE_CATEGORIES = "TB_category";
	public static final String COL_ID = "_id";
	public static final String COL_ID_CATEGORY = "id";
	public static final int NUM_COL_ID_CATEGORY = 1;
	public static final String COL_NAME = "name";
	public static final int NUM_COL_NAME = 2;
	public static final String COL_SLUG = "slug";
	public static final int NUM_COL_SLUG = 3;
	public static final String COL_LIST_TYPE = "list_type";

	private Context context;
	private SQLiteDatabase sqlite_db;

	public CategoriesTable(Context context) {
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
	 * A category is identified by its slug and list type; a stored one is updated where it is, so
	 * that it keeps its place in the menu.
	 */
	public void insertItemWithCheck(Category category) {
		ContentValues values = new ContentValues();
		values.put(COL_ID_CATEGORY, category.getId());
		values.put(COL_NAME, category.getName());
		values.put(COL_SLUG, category.getSlug());
		values.put(COL_LIST_TYPE, category.getList_type());
		if (sqlite_db.update(TABLE_CATEGORIES, values, COL_SLUG + " = ? AND " + COL_LIST_TYPE + " = ?",
				new String[] { category.getSlug(), category.getList_type() }) == 0) {
			sqlite_db.insert(TABLE_CATEGORIES, null, values);
		}
	}

	public int checkIfHasData(String list_type) {
		Cursor cursor = sqlite_db.rawQuery("SELECT COUNT(*) FROM " + TABLE_CATEGORIES + " WHERE " + COL_LIST_TYPE + " = ?;", new String[] { list_type });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * The categories of that list type in the order they were first stored.
	 */
	public List<Category> getWithType(String list_type) {
		List<Category> categories = new ArrayList<Category>();
		Cursor cursor = sqlite_db.rawQuery("SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + COL_LIST_TYPE + " = ? ORDER BY " + COL_ID + ";",
				new String[] { list_type });
		while (cursor.moveToNext()) {
			Category category = new Category(cursor.getString(NUM_COL_NAME), cursor.getString(NUM_COL_SLUG), null, list_type);
			category.id = cursor.getInt(NUM_COL_ID_CATEGORY);
			categories.add(category);
		}
		cursor.close();
		return categories;
	}
}
