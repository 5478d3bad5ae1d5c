/*
 * Sends order requests to the server: submit, sign, cancel, delete, a paged order list and lookups
 * by id. Only requestOrderShow keeps results, in mOrderList. Its first page replaces the list and
 * later pages are appended. Every other method passes a listener with empty callbacks, so its
 * result is not stored here and nothing in this class changes.
 */
package com.health.rehabair.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.user.domain.OrderSignRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderMgr extends BaseMgr {

    /**
     * Null until an order page arrives. It can become null again when a first page is returned
     * with a null list.
     */
    private List<OrderInfo> mOrderList = null; 

    /**
     * Not sent with the request. It is written into the response bundle as "count" after each
     * order page is received.
     */
    public static final int MAX_REQUEST_COUNT = 20;

    protected OrderMgr() {
        super("OrderMgr"); 
    }

    public List<OrderInfo> getOrderList() {
        return mOrderList;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }


    /**
     * Posts the whole OrderInfo as the body and expects an InfoRes carrying a String.
     */
    public int requestOrderSubmit(OrderInfo info) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

            }
        };

        return mRPCClient.runPost("/order/info/commit", null, info, new TypeToken<InfoRes<String>>(){}.getType(), listener);
    }



    /**
     * Posts the order and expects an OrderSignRes. The signing result is not stored in this class.
     */
    public int requestOrderInfoSign(OrderInfo info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

            }
        };

        return mRPCClient.runPost("/order/info/sign", null, info, OrderSignRes.class, listener);
    }


    /**
     * Cancel and delete both post the whole OrderInfo and expect a plain BaseRes.
     */
    public int requestOrderInfoCancel(OrderInfo info) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

            }
        };

        return mRPCClient.runPost("/order/info/cancel", null, info, BaseRes.class, listener);
    }


    public int requestOrderInfoDelete(OrderInfo info) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

            }
        };

        return mRPCClient.runPost("/order/info/delete", null, info, BaseRes.class, listener);
    }


    /**
     * start is "0" for the first page, or the start index of a later page. It must not be null,
     * because the listener calls start.equals.
     */
    public int requestOrderShow(final String start) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {
                if (status == 0) {

                    ListRes res = (ListRes) ret;
                    if (res != null) {

                        // the first page replaces the list, later pages are appended
                        List<OrderInfo> list = res.getList();
                        // "0" replaces the list with the new page, which may be null. Any other
                        // start appends, starting an empty list if none is stored, so later
                        // pages must be requested in order.
                        if (start.equals("0")) {
                            mOrderList =list;
                        } else {
                            if (list != null) {
                                if (mOrderList == null) {
                                    mOrderList = new ArrayList<>();
                                }
                                mOrderList.addAll(list);
                            }
                        }
                    }
                }
                // This runs whatever the status is, so the bundle gets the page size even for a
                // failed request. It relies on param being non-null.
                param.putInt("count", MAX_REQUEST_COUNT);

            }
        };

        HashMap<String, Object> map = new HashMap<>();
        // Example: start "0" sends no parameters. start "20" sends startIndex=20, and the page
        // that comes back is appended to mOrderList.
        if (!"0".equals(start)) map.put("startIndex", start);
        return mRPCClient.runGet("/order/show", map, new TypeToken<ListRes<OrderInfo>>(){}.getType(), listener, null);
    }


    /**
     * Looks up one order by id. The info and status requests both expect an InfoRes of OrderInfo
     * and store nothing.
     */
    public int requestOrderInfo(String orderId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

            }
        };

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        return mRPCClient.runGet("/order/info/get", map, new TypeToken<InfoRes<OrderInfo>>(){}.getType(), listener, null);
    }

    public int requestOrderStatus(String orderId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

            }
        };

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        return mRPCClient.runGet("/order/status/get", map, new TypeToken<InfoRes<OrderInfo>>(){}.getType(), listener, null);
    }
}
