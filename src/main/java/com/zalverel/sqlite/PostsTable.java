/*
 * Stores posts in the SQLite table TB_post, where a row is found by the pair of post id and tab.
 * open() must run before any other method, because every query uses the sqlite_db handle it sets;
 * close() releases the database through ZalverelDB's static calls. insertItemWithCheck replaces a
 * matching row by deleting and reinserting it, and insertItemIfNotInDb keeps the existing row;
 * both decide through checkIfInTable. Reads turn cursors into Post objects through
 * cursorToObjects.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Post;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostsTable {
	public static final String TABLE_POSTS = "TB_post";
	public static final String COL_ID = "id";
	/**
	 * Each NUM_COL_ constant is the zero-based position of the COL_ name above it, counting the id
	 * column as 0.
	 */
	public static final int NUM_COL_ID = 0;
	
	public static final String COL_ID_POST = "id_post";
	public static final int NUM_COL_ID_POST = 1;
	public static final String COL_TITLE = "title";
	public static final int NUM_COL_TITLE = 2;
	public static final String COL_CONTENT = "content";
	public static final int NUM_COL_CONTENT = 3;
	public static final String COL_AUTHOR = "author";
	public static final int NUM_COL_AUTHOR = 4;
	public static final String COL_PERMALINK = "permalink";
	public static final int NUM_COL_PERMALINK = 5;
	public static final String COL_DATE = "date";
	public static final int NUM_COL_DATE = 6;
	public static final String COL_IMAGES = "images";
	public static final int NUM_COL_IMAGES = 7;
	public static final String COL_VIDEOS = "videos";
	public static final int NUM_COL_VIDEOS = 8;
	public static final String COL_POST_DESCRIPTION = "post_description";
	public static final int NUM_COL_POST_DESCRIPTION = 9;
	public static final String COL_CATEGORIES = "categories";
	public static final int NUM_COL_CATEGORIES = 10;
	public static final String COL_COMMENTS_COUNT = "comments_count";
	public static final int NUM_COL_COMMENTS_COUNT = 11;
	public static final String COL_TAB = "tab";
	public static final int NUM_COL_TAB = 12;
	public static final String COL_LAZY = "lazy";
	public static final int NUM_COL_LAZY = 13;
	public static final String COL_CUSTOM1 = "custom1";
	public static final int NUM_COL_CUSTOM1 = 14;
	public static final String COL_EXCERPT = "excerpt";
	public static final int NUM_COL_EXCERPT = 15;
	

	private ZalverelDB zalverelDB;
	private Context context;
	private SQLiteDatabase sqlite_db;

	public PostsTable(Context context) {
		this.context = context;
	}

	/**
	 * getInstance is called with the context before the static openDatabase call, and its return
	 * value is discarded.
	 */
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
	 * Builds one row from the post and inserts it without checking for duplicates. The videos and
	 * categories columns always get empty strings. Insert errors are printed, not passed to the
	 * caller.
	 */
	public void insertPost(Post post){
		ContentValues values = new ContentValues();
		values.put(PostsTable.COL_ID_POST, post.getId());
		values.put(PostsTable.COL_TITLE, post.getTitle());
		values.put(PostsTable.COL_CONTENT, post.getContent());
		values.put(PostsTable.COL_AUTHOR, post.getAuthor().toString());
		values.put(PostsTable.COL_PERMALINK, post.getURL());
		values.put(PostsTable.COL_VIDEOS, "");
		values.put(PostsTable.COL_POST_DESCRIPTION, post.getPost_description());
		values.put(PostsTable.COL_CATEGORIES, "");
		values.put(PostsTable.COL_COMMENTS_COUNT, post.getComments_count());
		values.put(PostsTable.COL_TAB, post.getTab());
		values.put(PostsTable.COL_LAZY, post.getLazy());
		values.put(PostsTable.COL_CUSTOM1, post.getCustom1());
		values.put(PostsTable.COL_EXCERPT, post.getExcerpt());
		// Only the first image's big thumbnail URL is stored. With no medias, a null list or an
		// empty list, the images column is left out of the insert.
		if(post.getMedias()!=null && post.getMedias().getList_images()!=null && post.getMedias().getList_images().size()>0){
			values.put(PostsTable.COL_IMAGES, post.getMedias().getList_images().get(0).getBig_thumb_url());
		}
		
		Date date = post.getDate();
		// Each field is zero-padded and ordered from year down to second, so sorting this text
		// matches time order. The ORDER BY date DESC queries below depend on this.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String str_date = df.format(date); 

		values.put(PostsTable.COL_DATE, str_date);
		try{
			// SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
			// and that result is ignored here.
			sqlite_db.insert(PostsTable.TABLE_POSTS, null, values);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * If post is in table, we remove it and then reinsert it
	 * to get the new updated post
	 * @param post
	 */
	public void insertItemWithCheck(Post post){
		if(checkIfInTable(post)){
			removeItem(post.getId(), post.getTab());
		}
		insertPost(post);
	}

	
	
	/**
	 * If post is not in table, we insert it.
	 * If post is in table do nothing.
	 * @param post
	 */
	public void insertItemIfNotInDb(Post post){
		if(!checkIfInTable(post)){
			insertPost(post);
		}
	}

	
	
	/**
	 * post_id is put into the SQL as an integer literal and tab is bound as an argument.
	 * String.valueOf on a null tab gives "null", so a null tab only matches rows whose tab is that
	 * text. Returns the number of deleted rows, or 0 if the delete threw.
	 */
	public int removeItem(int post_id, String tab) {
		int res = 0;
		try {
			res = sqlite_db.delete(TABLE_POSTS, COL_ID_POST + " = " + post_id + " AND " + COL_TAB + " = ?", new String[]{String.valueOf(tab)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns null rather than an empty list when there are no rows, so callers must check for
	 * null. Each row becomes a Post through Post(cursor, context), and the cursor is closed on
	 * both paths.
	 */
	private List<Post> cursorToObjects(Cursor cursor, Context context){
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		
		cursor.moveToFirst();
		List<Post> list_posts = new ArrayList<Post>();
		Post post;
		
		while (!cursor.isAfterLast()) {
			post = new Post(cursor, context);
			list_posts.add(post);
			cursor.moveToNext();
		}

		cursor.close();
		
		return list_posts;
	}
	
	/**
	 * Builds the IN list from List.toString: for ids 3, 7, 12 that gives "[3, 7, 12]", and
	 * stripping the first and last character leaves "3, 7, 12". GROUP BY id_post collapses a post
	 * stored under several tabs into one row. Returns null when no row matches or the query
	 * throws.
	 */
	public List<Post> getFavoritePosts(List<Integer> list_posts, Context context){
		List<Post> list_favorite_posts = null;
		String list_ids = list_posts.toString();
		list_ids = list_ids.substring(1, list_ids.length()-1);
		
		String req = "SELECT * FROM " + TABLE_POSTS
				+ " WHERE " + PostsTable.COL_ID_POST + " IN (" + list_ids + ")" + " GROUP BY " + PostsTable.COL_ID_POST + " ORDER BY " + PostsTable.COL_DATE + " DESC" + ";";
				try{
					Cursor mCursor = sqlite_db.rawQuery(req, null);
					list_favorite_posts = cursorToObjects(mCursor, context);
				}catch(Exception e ){
					e.printStackTrace();
				}
		
		return list_favorite_posts;
	}
	
	/**
	 * A null tab reads across all tabs. Either way, at most the 15 newest rows by date are
	 * returned, or null if there are none.
	 */
	public List<Post> getPostsByTab(String tab, Context context){
		List<Post> list_posts = null;
		String req = "";
		String[] args = null;
		
		if(tab==null){
			req = "SELECT * FROM " + TABLE_POSTS
					+ " ORDER BY " + PostsTable.COL_DATE + " DESC LIMIT 15" + ";";
		}else{
			req = "SELECT * FROM " + TABLE_POSTS
					+ " WHERE " + PostsTable.COL_TAB + " = ?" + " ORDER BY " + PostsTable.COL_DATE + " DESC LIMIT 15" + ";";
			args = new String[]{tab};
		}

		try{
			Cursor mCursor = sqlite_db.rawQuery(req, args);
			list_posts = cursorToObjects(mCursor, context);
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		return list_posts;
	}
	
	/**
	 * Deletes every row in every tab.
	 */
	public void clearTable(){
		sqlite_db.delete(PostsTable.TABLE_POSTS, null, null);
	}
	
	/**
	 * Returns the row count rather than a boolean. A null tab counts the whole table. COUNT(*)
	 * always yields exactly one row, so moveToFirst and getInt(0) have a row to read.
	 */
	public int checkIfHasDataForTab(String tab){
		String req = "";
		String[] args = null;
		if(tab==null){
			req = "SELECT COUNT(*) FROM " + TABLE_POSTS + ";";
		}else{
			req = "SELECT COUNT(*) FROM " + TABLE_POSTS + " WHERE " + PostsTable.COL_TAB + " = ?;";
			args = new String[]{tab};
		}
		
		Cursor data_count = sqlite_db.rawQuery(req, args);
		data_count.moveToFirst();
		int count = data_count.getInt(0);
		data_count.close();
		return count;
	}
	
	/**
	 * Matches on both post id and tab. If rawQuery throws, mCursor stays null: the else branch's
	 * close then throws, that exception is caught and printed, and the result is false.
	 */
	public boolean checkIfInTable(Post post){
		Cursor mCursor = null;
		boolean res = false;
		String req = "SELECT * FROM " + TABLE_POSTS
				+ " WHERE " + PostsTable.COL_ID_POST + " = " + post.getId() + " AND " + PostsTable.COL_TAB + " = ?;";
		try{
			mCursor = sqlite_db.rawQuery(req, new String[]{String.valueOf(post.getTab())});
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		if(mCursor != null && mCursor.getCount() > 0){
			mCursor.close();
			res= true;
		}else{
			try{
			mCursor.close();
			}catch(Exception e ){
				e.printStackTrace();
			}
		}
		return res;
	}
	
	
	

}
