/*
 * Base for the request managers below. The task name given at construction is passed to a new
 * HttpCommand in init, which must run before cancelRequest or any request; uninit releases that
 * client.
 */
package com.health.client.common.engine;

import android.content.Context;

public class BaseMgr {

    private static final String TAG = BaseMgr.class.getSimpleName();

    protected HttpCommand mRPCClient;

    private String mTaskName;
    

    protected BaseMgr(String taskName) {
        mTaskName = taskName;
    }

    public void init(final Context context) {
        mRPCClient = new HttpCommand(mTaskName);
        mRPCClient.init(context);
    }

    public void uninit() {
        if (mRPCClient != null) {
            mRPCClient.uninit();
        }
    }

    public void cancelRequest(int requestId) {
        mRPCClient.cancel(requestId);
    }


}
