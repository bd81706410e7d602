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
	 * A category is identified by its slug and list type; a stored one is replaced.
	 */
	public void insertItemWithCheck(Category category) {
		sqlite_db.delete(ZalverelDB.TABLE_CATEGORIES, "slug = ? AND list_type = ?", new String[] { category.getSlug(), category.getList_type() });
		ContentValues values = new ContentValues();
		values.put("id", category.getId());
		values.put("name", category.getName());
		values.put("slug", category.getSlug());
		values.put("list_type", category.getList_type());
		sqlite_db.insert(ZalverelDB.TABLE_CATEGORIES, null, values);
	}

	public int checkIfHasData(String list_type) {
		Cursor cursor = sqlite_db.rawQuery("SELECT COUNT(*) FROM " + ZalverelDB.TABLE_CATEGORIES + " WHERE list_type = ?;", new String[] { list_type });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * The categories of that list type in the order they were stored.
	 */
	public List<Category> getWithType(String list_type) {
		List<Category> categories = new ArrayList<Category>();
		Cursor cursor = sqlite_db.rawQuery("SELECT id, name, slug FROM " + ZalverelDB.TABLE_CATEGORIES + " WHERE list_type = ? ORDER BY _id;",
				new String[] { list_type });
		while (cursor.moveToNext()) {
			Category category = new Category(cursor.getString(1), cursor.getString(2), null, list_type);
			category.id = cursor.getInt(0);
			categories.add(category);
		}
		cursor.close();
		return categories;
	}
}
