/*
 * Stores IM messages in the SQLite table TbIMMessage through CommonBaseDao helpers. Each row holds
 * the message id (mid), its dateTime, and the whole object as JSON in data. A single instance is
 * created on first use. Inserting first deletes rows with the same mid, so a message stored again
 * replaces its earlier row. Queries return rows ordered by dateTime, newest first.
 */
package com.health.rehabair.user.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.engine.dao.CommonBaseDao;
import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.im.IMMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class IMMessageDao extends CommonBaseDao {

    public static final String TABLE_NAME = "TbIMMessage";
    /**
     * dateTime is TEXT, so "dateTime desc" sorts by string order, not by numeric or parsed time.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, mid TEXT,dateTime TEXT, data TEXT )";
    private static IMMessageDao mInstance;

    public static IMMessageDao getInstance() {
        if (mInstance == null) {
            mInstance = new IMMessageDao();
        }
        return mInstance;
    }

    private IMMessageDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and creates it again, so all stored messages are lost
        // on upgrade.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object obj, ContentValues values) {
        try {
            // The JSON is written before the cast. If obj is not an IMMessageInfo, the exception
            // is caught and the row gets only data, without mid or dateTime.
            values.put("data", GsonUtil.createGson().toJson(obj));
            IMMessageInfo info = (IMMessageInfo)obj;
            values.put("mid", info.getMsgUID());
            values.put("dateTime", info.getDateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<IMMessageInfo> queryMsgList(int startPage, int pageCount) {
        // The limit text is built as "startPage,pageCount". In SQLite's "offset,count" form the
        // first value is a row offset, so (20, 10) gives the 21st to 30th newest rows.
        return queryList(TABLE_NAME, null, null, "dateTime desc", startPage + "," + pageCount, IMMessageInfo.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<IMMessageInfo> list) {
        return insertList(TABLE_NAME, updateIfExist(list));
    }

    /**
     * Deletes every stored row whose mid matches an incoming message and returns the same messages
     * in the same order. insertList then adds them as new rows. It is only synchronized when
     * reached through insert.
     */
    public List<IMMessageInfo> updateIfExist(List<IMMessageInfo> list) {
        List<IMMessageInfo> result = new ArrayList<IMMessageInfo>();
        for (IMMessageInfo f : list) {
            delete(TABLE_NAME, "mid=?", new String[]{f.getMsgUID()});

            result.add(f);
        }
        return result;
    }
}
