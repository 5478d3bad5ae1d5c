/*
 * Caches diary items per user, with each item's JSON under the logged-in user's id. Inserts first
 * delete any row with the same happenTime, so that a re-saved item replaces the old one. Reads
 * filter by user, and optionally by upload status, and are sorted by happenTime or modifiedTime.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class DiaryListDao extends CommonBaseDao {
	public static final String TABLE_NAME="tb_diary_list";
	public static final String TABLE_SCHEMA="(" +
			"id integer primary key autoincrement," +
			"diaryId TEXT ," +
			"status TEXT," +
			"userId TEXT," +
			"happenTime TEXT," +
			"modifiedTime TEXT," +
			"data TEXT)";
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static DiaryListDao sDiaryListDao;
	
	private DiaryListDao(){
		
	}
	
	public static DiaryListDao getInstance(){
		if(sDiaryListDao == null){
			sDiaryListDao = new DiaryListDao();
		}
		return sDiaryListDao;		
	}
	
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	/**
	 * Any version change drops the table, so cached diary rows are lost on upgrade.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion != newVersion){
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}
	
	@Override
	protected void object2ContentValues(Object infoObj, ContentValues values) {
		try {
			Gson gson = GsonUtil.createGson();
			String data=gson.toJson(infoObj);
			DiaryItem info=(DiaryItem)infoObj;
			// The userId column always comes from the current login, not from the item. It is
			// written even when the item is null.
			values.put("userId", BaseEngine.singleton().getConfig().getUserInfo().getUserId());
			if(info!=null){
				values.put("diaryId", info.mDiaryInfo.getId());
				values.put("happenTime", info.mDiaryInfo.getHappenTime());
				values.put("modifiedTime", info.mDiaryInfo.getModifiedTime());
				values.put("status", info.uploadStatus);
			}
			values.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized List<DiaryItem> queryList(String[] uid,int start,int pageSize) {
		// For example, start 20 and pageSize 10 give the limit "20,10", which is the third page of
		// ten, newest happenTime first.
		return super.queryList(TABLE_NAME, "userId=?", uid,"happenTime desc",start+","+pageSize, DiaryItem.class);
	}
	public synchronized List<DiaryItem> queryList(String[] uid) {
		return super.queryList(TABLE_NAME, "userId=?", uid,"modifiedTime desc",null, DiaryItem.class);
	}

	public synchronized List<DiaryItem> queryListByStatus(String[] selectionArgs){
		// selectionArgs must hold the user id first and the status second.
		String selection="userId=? and status = ?";
		return super.queryList(TABLE_NAME, selection, selectionArgs,"modifiedTime desc",null, DiaryItem.class);
	}
	
	public synchronized void deleteAll(){
		super.deleteAll(TABLE_NAME);
	}
	
	public synchronized int insert(List<DiaryItem> rows){
		// Existing rows are deleted before the batch transaction begins, so they stay deleted even
		// if the insert then rolls back.
		return super.insertList(TABLE_NAME, updateIfExist(rows));
	}
	
	public synchronized int insert(DiaryItem row){
		return super.insertObj(TABLE_NAME, updateIfExist(row));
	}
	
	public synchronized int update(String[] whereArgs,DiaryItem row){
		// whereArgs must be {userId, happenTime} in that order.
		String whereClause="userId=? and happenTime= ?";
		return super.update(TABLE_NAME, whereClause, whereArgs, row);
	}
	
	/**
	 * Removes rows whose happenTime equals either the first 19 characters or the full value, so
	 * both forms are replaced. happenTime must be non-null and at least 19 characters long, or
	 * substring throws.
	 */
	private synchronized DiaryItem updateIfExist(DiaryItem row){
		String whereClause = "happenTime=?";
		String[] whereArgs = new String[]{row.mDiaryInfo.getHappenTime().substring(0, 19)};
		super.delete(TABLE_NAME, whereClause, whereArgs);
		
		whereClause = "happenTime=?";
		whereArgs = new String[]{row.mDiaryInfo.getHappenTime()};
		super.delete(TABLE_NAME, whereClause, whereArgs);
		
		return row;
	}
	
	/**
	 * Same double delete as the single-item form, applied per row. The same list is returned with
	 * nothing filtered out.
	 */
	private synchronized List<DiaryItem> updateIfExist(List<DiaryItem> rows){
		List<DiaryItem> rs = new ArrayList<DiaryItem>();
		for(DiaryItem row: rows){
			String whereClause = "happenTime=?";
			String[] whereArgs = new String[]{row.mDiaryInfo.getHappenTime()};
			super.delete(TABLE_NAME, whereClause, whereArgs);
			
			whereClause = "happenTime=?";
			whereArgs = new String[]{row.mDiaryInfo.getHappenTime().substring(0, 19)};
			super.delete(TABLE_NAME, whereClause, whereArgs);

			rs.add(row);
		}
		
		return rs;
	}
	/**
	 * Tries the argument as a diaryId first. If nothing matched, it tries the same argument as a
	 * happenTime.
	 */
	public synchronized int delete(String[] whereArgs){
		    String whereClause = "diaryId=?";
			int result = super.delete(TABLE_NAME, whereClause, whereArgs);
			
			if(result ==0){
				whereClause = "happenTime=?";
				result = super.delete(TABLE_NAME, whereClause, whereArgs);
			}
			
			return result;
	}
}
