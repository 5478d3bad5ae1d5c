/*
 * Caches doctor records as JSON, with id, name, phone, task flag and messaging user id copied into
 * columns for lookups. Lookups by doctorId or uid return the first match. updateIfExistPid removes
 * stored doctors that match incoming ones, and it does not insert.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

public class DoctorDao extends CommonBaseDao {
	public static final String TABLE_NAME="tb_doctor_list_info";
	/**
	 * data is not null, so an insert whose mapping yields no data fails.
	 */
	public static final String TABLE_SCHEMA="(" +
			"id integer primary key autoincrement," +
			"doctorId text,"+
			"doctorName text,"+
			"taskFlag text,"+
			"doctorPhone text,"+
			"uid text,"+
			"data text not null)";
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static DoctorDao sDoctorDao;
	
	private DoctorDao(){
		
	}
	
	public static DoctorDao getInstance(){
		if(sDoctorDao == null){
			sDoctorDao = new DoctorDao();
		}
		return sDoctorDao;		
	}
	
	@Override
	protected void object2ContentValues(Object infoObj, ContentValues values) {
		DoctorInfo info=(DoctorInfo)infoObj;
		values.put("doctorId", info.getDoctorId());
		values.put("doctorName", info.getName());
		values.put("doctorPhone", info.getPhone());
		values.put("taskFlag", info.getTaskFlag());
		values.put("data", GsonUtil.createGson().toJson(infoObj));
		String uid = info.getImUserId();
		// An empty or null id leaves uid unset, so the row stores NULL and cannot be found by
		// queryByUid.
		if (!TextUtils.isEmpty(uid))
			values.put("uid", uid);
	}
	
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		int tempOldVersion = oldVersion;
		// tempOldVersion becomes 2 for any oldVersion of 1 or more, so the second drop below runs
		// only when oldVersion is below 1.
		if(oldVersion >= 1){
			tempOldVersion = 2;
		}
		// Any version change drops and recreates the table.
		if(oldVersion != newVersion){
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}

		if(tempOldVersion != 2){
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}
	
	public synchronized int insert(List<DoctorInfo> rows){
		return super.insertList(TABLE_NAME, rows);
	}
	
	public synchronized List<DoctorInfo> queryList() {
		return super.queryList(TABLE_NAME, null, null, null,null, DoctorInfo.class);
	}
	
	/**
	 * Runs the same unfiltered query as queryList.
	 */
	public synchronized List<DoctorInfo> queryAll() {
		return super.queryList(TABLE_NAME, null, null, null,null, DoctorInfo.class);
	}
	
	public synchronized List<DoctorInfo> queryBySelects(String selections, String[] selectionArgs) {
		return super.queryList(TABLE_NAME, selections, selectionArgs, null,null, DoctorInfo.class);
	}
	
	/**
	 * Returns only the first matching row, or null.
	 */
	public synchronized DoctorInfo queryByDid(String[] did){
		return super.query(TABLE_NAME, "doctorId=?", did,null, DoctorInfo.class);
	}
	
	public synchronized DoctorInfo queryByUid(String[] uid){
		return super.query(TABLE_NAME, "uid=?", uid,null, DoctorInfo.class);
	}
	
	public synchronized void deleteAll(){
		super.deleteAll(TABLE_NAME);
	}
	
	/**
	 * Deletes stored rows that share each incoming doctorId. It returns only the incoming doctors
	 * that had no stored match, so a doctor that replaced an existing row is left out. For
	 * example, with A stored and {A, B} passed in, A is deleted and only [B] is returned.
	 */
	public List<DoctorInfo> updateIfExistPid(List<DoctorInfo> rows){
		List<DoctorInfo> rs=new ArrayList<DoctorInfo>();
		if(rows!=null&&rows.size()>0){
			for (DoctorInfo row : rows) {
				String whereClause = "doctorId=?";
				String[] whereArgs = new String[]{row.getDoctorId()};
				int result = super.delete(TABLE_NAME, whereClause, whereArgs);
				if(result == 0){
					rs.add(row);
				}
			}
		}
		return rs;
	}
}
