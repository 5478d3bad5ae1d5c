/*
 * Keeps the chat message list in memory, loaded from a local database table and from the server
 * history endpoint. getIMMessageListFromDB reads a page from the DAO, reverses it, and either
 * replaces the list or inserts the page at its front. getIMHistoryMessage filters the server
 * reply, writes it to the database in onResponse, and adds it to the same list in afterResponse.
 * requestIMDoctorAccount stores the doctor IM account in the engine's config instead of in this
 * class.
 */
package com.health.rehabair.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.rehabair.user.engine.dao.IMMessageDao;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.im.IMMessageInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IMMessageMgr extends BaseMgr {

    /**
     * Starts empty and non-null. An offset-0 database load replaces it with the list the DAO
     * returns.
     */
    private List<IMMessageInfo> mIMMessageList = new ArrayList<IMMessageInfo>();

    protected IMMessageMgr() {
        super("IMMessageMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<IMMessageInfo> getIMMessageList() {
        return mIMMessageList;
    }

    /**
     * Example: offset 0, count 20 reverses the first page and makes it the whole list. A later
     * call with offset 20 reverses the next page and inserts it ahead of the messages already
     * held. The list returned is only the new page, not the combined list.
     */
    public List<IMMessageInfo> getIMMessageListFromDB(int offset, int count) {

        List<IMMessageInfo> list = IMMessageDao.getInstance().queryMsgList(offset, count);
        Collections.reverse(list);
        if (offset == 0) {
            mIMMessageList = list;
        } else {
            mIMMessageList.addAll(0, list);
        }
        return list;
    }

    public List<IMMessageInfo> filterList(List<IMMessageInfo> list) {

        // A null input gives a null result. Any other input yields a new list, so the caller's
        // list is not changed.
        if (list == null) return null;

        // read notifications are not shown as messages
        List<IMMessageInfo> finalList = new ArrayList<IMMessageInfo>();
        for (IMMessageInfo item : list) {
            if (!item.getClassname().equals("RC:ReadNtf")) {
                finalList.add(item);
            }
        }
        return finalList;
    }

    /**
     * Clears only the database table; mIMMessageList keeps whatever it already holds.
     */
    public void deleteAll() {
        IMMessageDao.getInstance().deleteAll();
    }

    public int  requestIMDoctorAccount() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {
                if (status == 0) {

                    InfoRes res = (InfoRes) ret;
                    if (res != null) {

                        // Goes through MyEngine.singleton(), so the engine must already have built
                        // its Config.
                        MyEngine.singleton().getConfig().setIMDoctorInfo((IMUserInfo) res.getInfo());
                    }
                }
            }
        };

        return mRPCClient.runGet("/im/doctor/account/get", null, new TypeToken<InfoRes<IMUserInfo>>(){}.getType(), listener, null);
    }


    /**
     * A null date leaves out startTime, while forward is always sent. forward also decides how
     * afterResponse places the page.
     */
    public int getIMHistoryMessage(String date, final int forward) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

                if (status == 0) {

                    ListRes res = (ListRes) ret;

                    if (res != null) {

                        //IM message save
                        //insert message list
                        IMMessageDao.getInstance().insert(filterList(res.getList()));
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

                if (status == 0) {

                    ListRes res = (ListRes) ret;
                    if (res != null) {

                        List<IMMessageInfo> userIMMessageList = filterList(res.getList());

                        // An empty or null filtered page leaves the in-memory list unchanged.
                        if (userIMMessageList != null && userIMMessageList.size() > 0) {

                            // If forward is 0, the page is reversed and put in front of the held
                            // messages. If forward is 1, it is appended as is. With any other
                            // value, the list is left alone, although onResponse has still saved
                            // the messages to the database.
                            if (forward == 0) {
                                Collections.reverse(userIMMessageList);
                                mIMMessageList.addAll(0, userIMMessageList);
                            } else if (forward == 1) {
                                mIMMessageList.addAll(userIMMessageList);
                            }
                        }
                    }
                }
            }

        };

        HashMap<String, Object> map = new HashMap<>();
        if (date != null) {
            map.put("startTime", date);
        }
        map.put("forward", forward);
        return mRPCClient.runGet("/im/history/show", map, new TypeToken<ListRes<IMMessageInfo>>(){}.getType(), listener, null);
    }
}
