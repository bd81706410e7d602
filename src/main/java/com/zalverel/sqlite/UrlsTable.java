/*
 * Keeps a list of URLs with titles in the SQLite table TB_Url; open() must be called first to set
 * the shared sqlite_db handle. insertUrl asks hasUrl before inserting, so the same URL text is
 * stored at most once through this class. getAllUrl reads every row back as URL objects, or null
 * when the table is empty.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.URL;

import java.util.ArrayList;
import java.util.List;

public class UrlsTable {
	public static final String TABLE_URLS = "TB_Url";
	public static final String COL_URL = "url";
	public static final int NUM_COL_URL = 0;
	public static final String COL_URL_TITLE = "title";
	public static final int NUM_COL_URL_TITLE = 1;

private ZalverelDB zalverelDB;
	
	private Context context;
	private SQLiteDatabase sqlite_db;

	public UrlsTable(Context context) {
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

	public SQLiteDatabase getDB() {
		return sqlite_db;
	}
	
	/**
	 * The URL is bound as an argument, and the first column of the first row must equal new_url
	 * exactly. A null new_url is bound as the text "null".
	 */
	public boolean hasUrl(String new_url){
		boolean res = false;
		String req = "SELECT * FROM " + TABLE_URLS
				+ " WHERE " + COL_URL + " = ?;";
		Cursor mCursor = sqlite_db.rawQuery(req, new String[]{String.valueOf(new_url)});
		if(mCursor != null){
			mCursor.moveToFirst();
			if(mCursor.getCount()>0 && mCursor.getString(0).equals(new_url)){
				res = true;
			}
			mCursor.close();
		}
		return res;
	}
	
	/**
	 * Returns the new row id, or -1 when the URL is already present or any exception occurs.
	 * Exceptions are swallowed without logging.
	 */
	public long insertUrl(String new_url, String title){
		long res = -1;
		
		try {
			if(hasUrl(new_url)==false){
				ContentValues values = new ContentValues();
				values.put(UrlsTable.COL_URL, new_url);
				values.put(UrlsTable.COL_URL_TITLE, title);
				res = sqlite_db.insert(UrlsTable.TABLE_URLS, null, values);
			}

		} catch (Exception e) {
			
		}
		return res;
	}
	
	public int removeUrl(String url) {
		return sqlite_db.delete(TABLE_URLS, COL_URL + " = ?", new String[]{String.valueOf(url)});
	}
	
	public List<com.zalverel.object.URL> getAllUrl(){
		String req = "SELECT * FROM " + TABLE_URLS	+ ";";
		Cursor mCursor = sqlite_db.rawQuery(req, null);
		return cursorToObjects(mCursor);
	}
	
	/**
	 * Reads the url and title by position 0 and 1, which relies on SELECT * returning the columns
	 * in that order. Returns null instead of an empty list when there are no rows, and closes the
	 * cursor in both cases.
	 */
	private List<com.zalverel.object.URL> cursorToObjects(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		List<com.zalverel.object.URL> list_url = new ArrayList<com.zalverel.object.URL>();
		com.zalverel.object.URL url;
		while (!cursor.isAfterLast()) {
			url = new com.zalverel.object.URL(cursor.getString(NUM_COL_URL), cursor.getString(NUM_COL_URL_TITLE));
			list_url.add(url);
			cursor.moveToNext();
		}
		cursor.close();
		return list_url;
	}
	
	/**
	 * Returns the number of stored URLs, not a boolean; COUNT(*) always yields one row.
	 */
	public int checkIfHasData(){
		String req = "SELECT COUNT(*) FROM " + TABLE_URLS
				+ ";";
		Cursor data_count = sqlite_db.rawQuery(req, null);
		data_count.moveToFirst();
		int count = data_count.getInt(0);
		data_count.close();
		return count;
	}
	
	public void clearTable(){
		sqlite_db.delete(UrlsTable.TABLE_URLS, null, null);
	}

}
