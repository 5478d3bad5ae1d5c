/*
 * Builds and holds the app-wide engine, which owns one instance of each manager. singleton()
 * creates the engine lazily in the inherited static slot, but only init(context) fills the
 * managers and config. Until init runs, every getter returns null. init first runs the base setup,
 * then creates the IM table, then the Config, then the managers one after another.
 * releaseSingleton only clears the static reference.
 */
package com.health.rehabair.user.engine;

import android.content.Context;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.dao.WorkspaceDao;
import com.health.rehabair.user.engine.dao.IMMessageDao;

public class MyEngine extends BaseEngine {

    private static final String TAG = MyEngine.class.getName();

    private UserMgr mUserMgr;
    private DoctorMgr mDoctorMgr;
    private OrderMgr mOrderMgr;
    private RemindMgr mRemindMgr;
    private IMMessageMgr mIMMessageMgr;
    private FriendMgr mFriendMgr;

    /**
     * Creates the engine on first call. After releaseSingleton the next call builds a fresh
     * engine that has not been initialised.
     */
    public static MyEngine singleton() {
        if (sEngine == null) {
            sEngine = new MyEngine();
        }
        return (MyEngine) sEngine;
    }

    /**
     * The next singleton() call creates a new engine whose managers stay null until init runs.
     */
    public static void releaseSingleton() {
        sEngine = null;
    }

    @Override
    public void init(Context context) throws IllegalArgumentException {
        super.init(context);
        // BaseDatabaseHelper creates only the common tables; the IM history table is made here.
        IMMessageDao.getInstance().getDB().execSQL("CREATE TABLE IF NOT EXISTS "
                + IMMessageDao.TABLE_NAME + " " + IMMessageDao.TABLE_SCHEMA);
        // Built before the managers, since IMMessageMgr writes the IM doctor account into this
        // config.
        mConfig = new Config(context);

        //user
        mUserMgr = new UserMgr();
        mUserMgr.init(context);

        //doctor
        mDoctorMgr = new DoctorMgr();
        mDoctorMgr.init(context);

        //order
        mOrderMgr = new OrderMgr();
        mOrderMgr.init(context);

        //remind, todo
        mRemindMgr = new RemindMgr();
        mRemindMgr.init(context);

        //IM message
        mIMMessageMgr = new IMMessageMgr();
        mIMMessageMgr.init(context);


        //Friend
        mFriendMgr = new FriendMgr();
        mFriendMgr.init(context);
    }

    public UserMgr getUserMgr() {
        return mUserMgr;
    }

    public DoctorMgr getDoctorMgr() {
        return mDoctorMgr;
    }

    public OrderMgr getOrderMgr() {
        return mOrderMgr;
    }

    public RemindMgr getRemindMgr() {
        return mRemindMgr;
    }


    public IMMessageMgr getIMMessageMgr() {
        return mIMMessageMgr;
    }


    public FriendMgr getFriendMgr() {
        return mFriendMgr;
    }

    /**
     * Clears only the workspace DAO. IM messages are cleared through IMMessageMgr.deleteAll.
     */
    public void deleteAllDB() {
        WorkspaceDao.getInstance().deleteAll();
    }
}
