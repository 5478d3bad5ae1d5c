/*
 * Caches workspace records as JSON rows tagged with workId, updateTime and the id of a user taken
 * from the engine config. Each insert first runs updateIfExist, which deletes rows with the same
 * workId or updateTime, so inserting works as a replace. The user written into a row depends on
 * the isMain flag, which insert(list, isMain) sets before the rows are converted. queryList reads
 * one user's rows in descending updateTime order, optionally paged.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.List;

//工作记录dao
public class WorkspaceDao extends CommonBaseDao {

    public static final String TABLE_NAME = "tb_workspace_info";

    /**
     * workId is the record id, which deleteLocal treats as null for a record kept only on the
     * device.
     */
    public static final String TABLE_SCHEMA = "(id integer primary key autoincrement,workId TEXT " +
            ",userId TEXT,updateTime TEXT,data TEXT)";

    private static WorkspaceDao sWorkspaceDao;

    /**
     * Chooses which user tags new rows. It starts true and keeps the value of the last
     * insert(list, isMain), including for the single-object insert.
     */
    private boolean isMain = true;

    private WorkspaceDao() {
    }

    public static WorkspaceDao getInstance() {
        if (null == sWorkspaceDao) {
            sWorkspaceDao = new WorkspaceDao();
        }
        return sWorkspaceDao;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object object, ContentValues values) {

        try {
            String json = GsonUtil.createGson().toJson(object);
            WorkspaceInfo workspaceBaseInfo = (WorkspaceInfo) object;
            UserInfo userInfo;

            // The bound user is used when isMain is set, otherwise the own user, with
            // getUserInfo() as fallback. If all three are null, the exception is caught before any
            // put, leaving values empty.
            if (isMain) {
                userInfo = BaseEngine.singleton().getConfig().getMyBindUserInfo();
            } else {
                userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
            }
            if (userInfo == null)
                userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            values.put("userId", userInfo.getUserId());
            if (workspaceBaseInfo != null) {
                values.put("workId", workspaceBaseInfo.getId());
                values.put("updateTime", workspaceBaseInfo.getUpdateTime());
            }
            values.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * offset and count are joined as "offset,count", SQLite's LIMIT form: offset 20 and count 10
     * give "20,10", the 21st to 30th rows in descending updateTime order.
     */
    public synchronized List<WorkspaceInfo> queryList(String[] userId, int offset, int count) {
        List<WorkspaceInfo> list = queryList(TABLE_NAME, "userId=?", userId,
                "updateTime desc", offset + "," + count,
                WorkspaceInfo.class);
        return list;
    }

    public synchronized List<WorkspaceInfo> queryList(String[] userId) {
        List<WorkspaceInfo> list = queryList(TABLE_NAME, "userId=?", userId,
                "updateTime desc", null, WorkspaceInfo.class);
        return list;
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * isMain must be set before insertList, because object2ContentValues reads it for every row.
     */
    public synchronized int insert(List<WorkspaceInfo> list, boolean isMain) {
        this.isMain = isMain;
        return insertList(TABLE_NAME, updateIfExist(list));

    }

    /**
     * Uses whatever isMain was last set by the list insert.
     */
    public synchronized int insert(WorkspaceInfo workspaceInfo) {
        return insertObj(TABLE_NAME, updateIfExist(workspaceInfo));

    }


    /**
     * Three deletes run for each item. The first matches a row stored with only the first 19
     * characters of updateTime, the second a row with the full updateTime, and the third the same
     * workId. They match whatever userId the row has. An updateTime shorter than 19 characters
     * makes substring throw.
     */
    public synchronized List<WorkspaceInfo> updateIfExist(List<WorkspaceInfo> list) {
        List<WorkspaceInfo> newList = new ArrayList<>();
        for (WorkspaceInfo workspaceInfo : list) {
            delete(TABLE_NAME, "updateTime=?", new String[]{workspaceInfo.getUpdateTime().substring(0, 19)});
            delete(TABLE_NAME, "updateTime=?", new String[]{workspaceInfo.getUpdateTime()});
            delete(TABLE_NAME, "workId=?", new String[]{workspaceInfo.getId()});
            newList.add(workspaceInfo);
        }
        return newList;
    }

    /**
     * Runs the same three deletes for one record and returns it unchanged for insertObj.
     */
    public synchronized WorkspaceInfo updateIfExist(WorkspaceInfo workspaceInfo) {
        delete(TABLE_NAME, "updateTime=?", new String[]{workspaceInfo.getUpdateTime().substring(0, 19)});
        delete(TABLE_NAME, "updateTime=?", new String[]{workspaceInfo.getUpdateTime()});
        delete(TABLE_NAME, "workId=?", new String[]{workspaceInfo.getId()});
        return workspaceInfo;
    }

    /**
     * Deletes the local row of a diary that is not on the server yet (no workId), by its time.
     */
    public synchronized int deleteLocal(String updateTime) {
        return delete(TABLE_NAME, "workId is null and updateTime=?", new String[]{updateTime});
    }

    /**
     * The selection has one placeholder, so ids should hold exactly one workId.
     */
    public synchronized int delete(String[] ids) {
        return delete(TABLE_NAME, "workId=?", ids);
    }
}
