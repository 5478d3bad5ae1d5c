/*
 * Keeps rehab item parameter ranges in a local SQLite table, one row per range, with the full
 * object as JSON in data. pid holds the range's own id and paramId the parameter it belongs to.
 * queryList reads all ranges of one parameter, while query, update and insertOrUpdateList match a
 * single range by pid. The table is created in onCreate and dropped and rebuilt on any version
 * change.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.ArrayList;
import java.util.List;

//项目参数dao
public class RehabItemParamRangeDao extends CommonBaseDao {

    public static final String TABLE_NAME = "TbRehabItemParamRange";

    /**
     * pid takes getId() and paramId takes getParamId(), so lookups by range and by parameter use
     * different columns.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," +
            "pid TEXT," + // id
            "paramId TEXT," + // 项目id
            "name TEXT," + // 名称
            "status INTEGER," + // 状态
            "descr TEXT," +// 用途描述
            " data TEXT )";// 数据

    private static RehabItemParamRangeDao mInstance;

    /**
     * Lazily created on the first call; later calls return the same instance.
     */
    public static RehabItemParamRangeDao getInstance() {
        if (null == mInstance) {
            mInstance = new RehabItemParamRangeDao();
        }
        return mInstance;
    }

    private RehabItemParamRangeDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A changed version drops all stored ranges along with the table.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object object, ContentValues values) {

        // JSON goes into data first; if the cast then fails, only data is set and the exception is
        // printed.
        try {
            String json = GsonUtil.createGson().toJson(object);

            values.put("data", json);

            RehabItemParamRange examParamRange = (RehabItemParamRange) object;

            values.put("pid", examParamRange.getId());
            values.put("paramId", examParamRange.getParamId());
            values.put("name", examParamRange.getName());
            values.put("descr", examParamRange.getDescr());
            values.put("status", examParamRange.getStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pass one paramId to get every range stored under that parameter.
     */
    public synchronized List<RehabItemParamRange> queryList(String... whereArgs) {
        return queryList(TABLE_NAME, "paramId=?", whereArgs, null, null, RehabItemParamRange.class);
    }

    /**
     * Matches a single range by pid, the range's own id.
     */
    public synchronized RehabItemParamRange query(String[] whereArgs) {
        return query(TABLE_NAME, "pid=?", whereArgs, null, RehabItemParamRange.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<RehabItemParamRange> list) {
        return insertList(TABLE_NAME, list);

    }

    public synchronized int update(String[] whereArgs,
                                   RehabItemParamRange object) {

        return update(TABLE_NAME, "pid=?", whereArgs, object);
    }

    /**
     * Items already stored under their pid are updated one by one; the others are gathered and
     * inserted in a single batch whose count is returned.
     */
    public int insertOrUpdateList(List<RehabItemParamRange> list){
        List<RehabItemParamRange> insertList = new ArrayList<>();
        for(RehabItemParamRange rehabItemParamRange : list) {
            String[] strings =new String[]{rehabItemParamRange.getId()};
            RehabItemParamRange oldRehabItemParamRange = query(strings);
            if(null != oldRehabItemParamRange){
                update(strings,rehabItemParamRange);
            }else {
                insertList.add(rehabItemParamRange);
            }
        }

        return insert(insertList);
    }

}
