/*
 * Keeps rehab item dosage ranges in a local SQLite table: each row stores the whole object as JSON
 * in data, plus a few fields copied into their own columns so rows can be found by dosageId. One
 * lazily created instance serves every caller. onCreate builds the table, and onUpgrade drops and
 * rebuilds it whenever the version changes. object2ContentValues overrides the base class step
 * that fills a row from an object. insertOrUpdateList uses query and update per item, then inserts
 * the rest in one batch.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;

import java.util.ArrayList;
import java.util.List;

//康复时长dao
public class RehabItemDosageRangeDao extends CommonBaseDao {

    public static final String TABLE_NAME = "TbExamCode";

    /**
     * The local id is an autoincrement key; dosageId holds the domain id that query and update
     * match on.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," +
            "dosageId text not null ," + // id
            "name TEXT," + // 名称
            "abbr TEXT," + // 缩写
            "daily TEXT," + // 日次数
            "weekly TEXT," + // 周次数
            "status TEXT," + // 状态
            "descr TEXT," +// 用途描述
            " data TEXT )";// 数据

    private static RehabItemDosageRangeDao mInstance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static RehabItemDosageRangeDao getInstance() {
        if (null == mInstance) {
            mInstance = new RehabItemDosageRangeDao();
        }
        return mInstance;
    }

    private RehabItemDosageRangeDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, rebuilds the table empty, so cached rows are lost and
        // must be written again.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object object, ContentValues values) {

        // The data column is filled before the cast, so a non-RehabItemDosageRange object leaves
        // values holding only data, and the exception is printed rather than thrown.
        try {
            String json = GsonUtil.createGson().toJson(object);

            values.put("data", json);

            RehabItemDosageRange rehabItemDosageRange = (RehabItemDosageRange) object;

            values.put("dosageId", rehabItemDosageRange.getId());
            values.put("name", rehabItemDosageRange.getName());
            values.put("abbr", rehabItemDosageRange.getAbbr());
            values.put("daily", rehabItemDosageRange.getDaily());
            values.put("weekly", rehabItemDosageRange.getWeekly());
            values.put("descr", rehabItemDosageRange.getDescr());
            values.put("status", rehabItemDosageRange.getStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With no selection or arguments, every row in the table is returned.
     */
    public synchronized List<RehabItemDosageRange> queryList(){
        return queryList(TABLE_NAME, null, null, null, null, RehabItemDosageRange.class);
    }

    /**
     * whereArgs should hold one dosageId, matching the single placeholder.
     */
    public synchronized RehabItemDosageRange query(String[] whereArgs) {
        return query(TABLE_NAME, "dosageId=?", whereArgs, null, RehabItemDosageRange.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<RehabItemDosageRange> list) {
        return insertList(TABLE_NAME, list);

    }

    public synchronized int update(String[] whereArgs,
                                   RehabItemDosageRange object) {

        return update(TABLE_NAME, "dosageId=?", whereArgs, object);
    }

    /**
     * Example: for items A, B and C where only A is already stored, A is updated at once and B and
     * C go into one insertList call. The returned count comes from that insert and does not count
     * updates. The same new id listed twice is inserted twice, since every lookup runs before any
     * insert.
     */
    public int insertOrUpdateList(List<RehabItemDosageRange> list){
        List<RehabItemDosageRange> insertList = new ArrayList<>();
        for(RehabItemDosageRange rehabItemDosageRange : list) {
            String[] strings =new String[]{rehabItemDosageRange.getId()};
            RehabItemDosageRange oldRehabItemDosageRange = query(strings);
            if(null != oldRehabItemDosageRange){
                update(strings,rehabItemDosageRange);
            }else {
                insertList.add(rehabItemDosageRange);
            }
        }

        return insert(insertList);
    }

}
