/*
 * Keeps an index of cached files by path, size and insert time, so the oldest entry can be found
 * and removed. It writes and reads rows directly, not as JSON through the base class.
 * getOldestItem returns a map that delete then uses by its "id" key.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;

public class FileCacheDao extends CommonBaseDao  {
	//文件缓存
	
	public static final String TABLE_NAME = "TbFileCache";
	/**
	 * date holds milliseconds since the epoch, taken when the row is inserted.
	 */
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
			"fileSize INTEGER, date INTEGER, filePath TEXT )";
	private static FileCacheDao mInstance;
	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static FileCacheDao Instance(){
		if(mInstance == null){
			mInstance = new FileCacheDao();
		}
		return mInstance;
	}
	
	private FileCacheDao(){
		
	}
	
	
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int tempOldVersion = oldVersion;
		// For any oldVersion of 1 or more the table and its rows are kept. Only a value below 1
		// rebuilds it.
		if(oldVersion >= 1){
			tempOldVersion = 2;
		}
		
		if(tempOldVersion != 2){
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}
	
	/**
	 * Sorts by date ascending, so the map holds the row with the smallest date. The map is empty
	 * when the table is empty.
	 */
	public HashMap<String, Object> getOldestItem(){
		HashMap<String, Object> rHashMap = new HashMap<String, Object>();
		
		SQLiteDatabase db = getDB();
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, null, null, null, null, null, "date"+" ASC");
			if (c.moveToFirst()) {
				rHashMap.put("id", c.getInt(c.getColumnIndex("id")));
				rHashMap.put("fileSize", c.getLong(c.getColumnIndex("fileSize")));
				rHashMap.put("filePath", c.getString(c.getColumnIndex("filePath")));
				rHashMap.put("date", c.getLong(c.getColumnIndex("date")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return rHashMap;
	}
	
	public void insert(String filePath, long fileSize){
		ContentValues values=new ContentValues();
		values.put("filePath", filePath);
		values.put("fileSize", fileSize);
		// The row's age is set here, so re-inserting a path gives a second, newer row rather than
		// refreshing the old one.
		values.put("date", new Date().getTime());
		
		SQLiteDatabase db = getDB();
		try {
			db.insert(TABLE_NAME, null, values);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void delete(HashMap<String, Object> item){
		SQLiteDatabase db = getDB();
		try {
			// The id is turned into text. An empty map from getOldestItem gives "null", which
			// matches no integer id, so nothing is deleted.
			db.delete(TABLE_NAME, "id" + " = ?", new String[]{String.valueOf(item.get("id"))});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		
	}
	
}
