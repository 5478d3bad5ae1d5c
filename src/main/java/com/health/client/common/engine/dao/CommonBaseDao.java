/*
 * Stores objects as Gson JSON in a "data" column of a table, with a few plain columns beside it
 * for filtering and sorting. Subclasses supply the column mapping through object2ContentValues.
 * The hooks afterDataFromCursor and afterInsertObj let them react to reads and inserts. Every call
 * opens the shared writable database through BaseEngine. Failures are caught and printed, so
 * callers see 0, null or an empty list, not an exception.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonBaseDao {
	private static final String TAG = CommonBaseDao.class.getName();

	/**
	 * Fills the plain columns and "data" for one object; every insert and update goes through it.
	 */
	protected abstract void object2ContentValues(Object obj,ContentValues values);

	/**
	 * Does nothing here; the three-argument insertList calls it in place of the two-argument form
	 * whenever its id is non-zero.
	 */
	protected void object2ContentValues(Object obj,ContentValues values,long id){
		
	}

	/**
	 * Called after each successful JSON parse, with the cursor still on that row.
	 */
	protected void afterDataFromCursor(Cursor cursor,Object obj){
		
	}

	/**
	 * Receives the new row id, and is called only when that id is above 0.
	 */
	protected void afterInsertObj(Object obj,long id){
		
	}
	
	protected void createTable(SQLiteDatabase db, String tableName, String tableSchema) {
		String sql = "CREATE TABLE " + tableName + " " + tableSchema;
		db.execSQL(sql);
	}

	protected void dropTable(SQLiteDatabase db, String tableName){
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
	}

	/**
	 * Returns null if opening fails. Callers then fail inside their own try blocks and return
	 * their failure value.
	 */
	public SQLiteDatabase getDB() {
		SQLiteDatabase db=null;
		try {
			db = BaseEngine.singleton().getBaseDatabaseHelper().getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
	
	/**
	 * Reads only the "data" column of each row. Rows with null data are skipped, as are rows whose
	 * JSON fails to parse. The list can therefore be shorter than the cursor, and it is empty for
	 * a null or empty cursor.
	 */
	protected <T> ArrayList<T> convertListResult(final Cursor cursor, Class<T> clazz) {
		ArrayList<T> result = new ArrayList<T>();
		Gson gson = GsonUtil.createGson();
		
		if (null != cursor && cursor.moveToFirst()) {
			do {
				String data = cursor.getString(cursor.getColumnIndex("data"));
				if (null != data) {
					T obj;
					try {
						obj = gson.fromJson(data,clazz);
						result.add(obj);
						afterDataFromCursor(cursor, obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			} while (cursor.moveToNext());
		}
		return result;
	}
	
	/**
	 * Parses only the first row. It returns null for no rows or null data. A parse error is not
	 * caught here and reaches the caller's catch.
	 */
	protected <T> T convertResult(final Cursor cursor, Class<T> clazz) {
		Gson gson = GsonUtil.createGson();
		if (null != cursor && cursor.moveToFirst()) {
			String data = cursor.getString(cursor.getColumnIndex("data"));
			if (data != null) {
				T obj = gson.fromJson(data, clazz);
				afterDataFromCursor(cursor, obj);
				return obj;
			}
		}
		return null;
	}
	
	/**
	 * Returns 1 when the insert gives a row id above 0, and 0 for a null object, a failed insert
	 * or an exception.
	 */
	protected synchronized int insertObj(String tableName,Object obj) {
		if(obj == null){
			return 0;
		}
		ContentValues values = new ContentValues();
		object2ContentValues(obj,values);
		
		SQLiteDatabase db = getDB();
		try {
			long ret = db.insert(tableName, null, values);
			if (ret > 0) {
				afterInsertObj(obj, ret);
				return 1;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * All ContentValues are built before the transaction starts, so a mapping that throws fails
	 * before anything is written. Each row is then inserted into one transaction.
	 */
	protected synchronized <T> int insertList(String tableName,List<T> rows) {
		if(rows == null){
			return 0;
		}
		int size=rows.size();
		ContentValues[] valuesArray=new ContentValues[size];
		for (int i = 0; i < size; i++) 
        {
			ContentValues m=new ContentValues();
			object2ContentValues(rows.get(i),m);
			valuesArray[i]=(m);
        }
		
		SQLiteDatabase db=getDB();
		int x=0;
		try{
			db.beginTransaction();
		}catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		try{
			for (ContentValues values:valuesArray) {
				long ret=db.insert(tableName, null, values);
				// Any negative id (SQLite returns -1 on failure) aborts the loop.
				if(ret>=0){
					x++;
				}else{
					// The transaction was not marked successful, so the finally block's
					// endTransaction rolls back the rows already inserted.
					return 0;
				}
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				db.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// Counts successful inserts. After an exception it can be non-zero even though the
		// transaction was rolled back.
		return x;
	}
	
	protected synchronized <T> int insertList(String tableName,List<T> rows,long id) {
		if(rows == null){
			return 0;
		}
		int size=rows.size();
		ContentValues[] valuesArray=new ContentValues[size];
		for (int i = 0; i < size; i++) 
        {
			ContentValues m=new ContentValues();
			// An id of 0 selects the subclass's two-argument mapping, and any other value passes
			// the id to the three-argument hook.
			if(id==0){
				object2ContentValues(rows.get(i), m);
			}else{
				object2ContentValues(rows.get(i), m,id);
			}
			valuesArray[i]=(m);
        }
		
		SQLiteDatabase db=getDB();
		int x=0;
		try{
			db.beginTransaction();
		}catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		try{
			for (ContentValues values:valuesArray) {
				long ret=db.insert(tableName, null, values);
				if(ret>=0){
					x++;
				}else{
					return 0;
				}
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				db.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return x;
	}
	
	/**
	 * Returns 1 if any row was deleted, not the number of rows, and 0 otherwise.
	 */
	protected synchronized int delete(String tableName,String whereClause, String[] whereArgs){
		int rc = 0;
		SQLiteDatabase db = getDB();
		try {
			int ret = db.delete(tableName, whereClause, whereArgs);
			if (ret > 0)	rc = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	protected synchronized void deleteAll(String tableName){
		SQLiteDatabase db = getDB();
		try {
			db.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null limit means no limit. A string such as "20,10" skips 20 rows and returns the next 10.
	 */
	protected synchronized <T> ArrayList<T> queryList(String table,
			String selection, String[] selectionArgs, 
			String orderBy,String limit, Class<T> clazz) {
		ArrayList<T> rows = new ArrayList<T>();
		SQLiteDatabase db = getDB();
		Cursor cursor = null;
		try {
			cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy, limit);
			rows = convertListResult(cursor, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows;
	}

	protected synchronized <T> T query(String table,
			String selection, String[] selectionArgs,
			String orderBy, Class<T> clazz) {
		SQLiteDatabase db = getDB();
		Cursor cursor = null;
		T obj = null;
		try {
			cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy);
			obj = convertResult(cursor, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return obj;
	}
	
	/**
	 * Returns the number of rows changed. It returns 0 for a null object or an exception.
	 */
	protected synchronized int update(String table,
			String whereClause, String[] whereArgs, Object obj){
		if(obj==null){
			return 0;
		}
		ContentValues values=new ContentValues();
		object2ContentValues(obj,values);

		SQLiteDatabase db=getDB();
		int rowCount=0;
		try {
			rowCount=db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowCount;
	}
	
}
