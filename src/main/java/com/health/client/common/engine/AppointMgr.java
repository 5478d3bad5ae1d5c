/*
 * AppointMgr sends appointment, booking, task and rehab-item requests through the inherited
 * mRPCClient and keeps the list results of the GET requests in per-endpoint fields. Each request
 * method builds a parameter map or request body, passes a response listener, and returns the int
 * that runGet or runPost gives back. The listeners do all their work in afterResponse: a cache
 * field is replaced only when state is 0 and the result is non-null, and onResponse is left empty
 * everywhere. Callers read the caches through the getters once a response has arrived. The history
 * and future lists are paged by startIndex, and later pages are appended to the cached list.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingParam;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.rehab.RehabCategory;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.HashMap;
import java.util.List;

public class AppointMgr extends BaseMgr {

    /**
     * Each cache field stays null until its request completes with state 0. After that it holds
     * the list object from the response, or null if the response carried no list. No setter
     * exists, so these fields change only inside the listeners below.
     */
    private List<MyAppointInfo> mMyAppointInfoList;
    private List<BookingInfo> mBookingInfoList;
    private List<BookingInfo> mMyBookingList;
    private List<SchedulePlan> mMyHistoryBookingList;
    private List<AppointInfo> mMyFutureBookingList;
    private List<BookingInfo> mMyNearestBookingList;
    private List<SchedulePlan> mBookingPlanInfoList;
    private List<RehabItemInfo> mRehabItemInfoList;
    private List<MyAppointInfo> mMyUserBookingList;
    private List<MyAppointInfo> mHospitalUserBookingList;
    private List<RehabCategory> mCategoryInfoList;
    private List<RehabItemInfo> mSearchRehabList;
    private List<OccupancyInfo> mOccupancyInfoList;

    /**
     * Passes this manager's name to BaseMgr; no state of its own is set up here.
     */
    public AppointMgr() {
        super("AppointMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Only BaseMgr is torn down here; the cached lists keep their last values.
     */
    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Like every getter here, this returns the cached field itself rather than a copy, and it
     * returns null before the first matching response. Changes made by the caller therefore show
     * up in the cache.
     */
    public List<MyAppointInfo> getAppointInfoList() {
        return mMyAppointInfoList;
    }

    public List<BookingInfo> getBookingInfoList() {
        return mBookingInfoList;
    }

    public List<BookingInfo> getMyBookingList() {
        return mMyBookingList;
    }

    /**
     * The list returned here can keep growing after a caller reads it, because each later page is
     * added to it with addAll.
     */
    public List<SchedulePlan> getMyHistoryBookingList() {
        return mMyHistoryBookingList;
    }

    public List<AppointInfo> getMyFutureBookingList() {
        return mMyFutureBookingList;
    }

    public List<OccupancyInfo> getOccupancyInfoList() {
        return mOccupancyInfoList;
    }

    public List<BookingInfo> getMyNearestBookingList() {
        return mMyNearestBookingList;
    }

    public List<SchedulePlan> getBookingPlanInfoListCache() {
        return mBookingPlanInfoList;
    }

    public List<RehabItemInfo> getRehabItemInfoList() {
        return mRehabItemInfoList;
    }

    public List<MyAppointInfo> getMyUserBookingList() {
        return mMyUserBookingList;
    }

    public List<MyAppointInfo> getHospitalUserBookingList() {
        return mHospitalUserBookingList;
    }

    public List<RehabCategory> getCategoryInfoList() {
        return mCategoryInfoList;
    }

    public List<RehabItemInfo> getSearchRehabList() {
        return mSearchRehabList;
    }

    /**
     * Fetches the booking list for one doctor and stores the same response list in both
     * mBookingInfoList and mMyAppointInfoList. The response is parsed as ListRes<MyAppointInfo>.
     */
    public int requestNearestDoctor(final String doctorId) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                // If state is not 0, or the result is null, both caches keep their previous
                // contents.
                if (state == 0) {
                    // raw type: the same result list is stored in both caches
                    ListRes res = (ListRes) result;
                    if (res != null) mBookingInfoList = res.getList();
                    if (res != null) mMyAppointInfoList = res.getList();
                }
            }
        };

        // doctorId is put in the map even when it is null or empty. Some later methods instead
        // leave such parameters out.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("doctorId", doctorId);

        return mRPCClient.runGet(CommonAPI.API_BOOKING_DOCTOR_NEAREST_SHOW, param,
                new TypeToken<ListRes<MyAppointInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * Fetches occupancy entries for a doctor into mOccupancyInfoList, which getOccupancyInfoList
     * then exposes. doctorId is always sent.
     */
    public int requestOccupancyInfoShow(final String doctorId) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<OccupancyInfo> res = (ListRes<OccupancyInfo>) result;
                    if (res != null) mOccupancyInfoList = res.getList();
                }
            }
        };

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("doctorId", doctorId);

        return mRPCClient.runGet(CommonAPI.API_OCCUPANCY_DOCTOR_NEAREST_SHOW, param,
                new TypeToken<ListRes<OccupancyInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * Posts the BookingParam as the request body and expects a BaseRes. The listener does nothing,
     * so no cache here changes on the reply. The caller gets only the int returned by runPost.
     */
    public int requestBookingCopy(BookingParam info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_COPY, null,
                info, BaseRes.class, listener);

    }

    /**
     * The whole list is sent as one request body in a single POST. No cached booking list is
     * refreshed afterwards, so the caller must request the relevant show endpoint again to see the
     * new entries.
     */
    public int requestBookingBatchAdd(List<MyAppointInfo> info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_ADD_BATCH, null,
                info, BaseRes.class, listener);

    }

    /**
     * Adding a booking does not touch mMyBookingList or any other cache. The listener is empty, as
     * for every POST method in this class.
     */
    public int requestBookingAdd(BookingInfo info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_ADD, null,
                info, BaseRes.class, listener);

    }

    /**
     * The updated BookingInfo is posted as is. Cached lists that contain the same booking keep
     * their old copy until they are fetched again.
     */
    public int requestBookingUpdate(BookingInfo info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_UPDATE, null,
                info, BaseRes.class, listener);

    }

    /**
     * Cancelling leaves cached lists unchanged, so a cancelled booking can still appear in them
     * until the next refresh.
     */
    public int requestBookingCancel(BookingInfo info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_CANCEL, null,
                info, BaseRes.class, listener);

    }

    /**
     * Sends no parameters. On state 0, mMyBookingList is replaced by the returned list.
     */
    public int requestBookingUserShow() {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<BookingInfo> res = (ListRes<BookingInfo>) result;
                    if (res != null) mMyBookingList = res.getList();
                }
            }
        };

        return mRPCClient.runGet(CommonAPI.API_BOOKING_REMIND_USER_SHOW, null,
                new TypeToken<ListRes<BookingInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * After every history or future response, this is written into the callback's tag Bundle under
     * "count". It is not sent to the server as a parameter.
     */
    protected static final int COUNT_FOR_EACH_REQUEST = 20;

    /**
     * A null or empty startIndex asks for the first page and replaces the cache; any other value
     * appends the returned page. For example, a first call returning 3 plans followed by a call
     * with a startIndex returning 2 leaves 5 plans cached.
     */
    public int requestBookingHistoryUserShow(final String startIndex) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<SchedulePlan> res = (ListRes<SchedulePlan>) result;
                    if (res != null) {
                        List<SchedulePlan> list = res.getList();
                        // A first page with a null list sets the cache to null, and the next later
                        // page then starts a new list.
                        if (TextUtils.isEmpty(startIndex)) {
                            mMyHistoryBookingList = list;
                        } else {
                            // A later page starts the cached list when no first page was stored.
                            if (list != null && mMyHistoryBookingList == null) mMyHistoryBookingList = list;
                            else if (list != null) mMyHistoryBookingList.addAll(list);
                        }
                    }
                }

                // This runs outside the state check, so "count" is set even when the request did
                // not complete with state 0.
                tag.putInt("count", COUNT_FOR_EACH_REQUEST);
            }
        };
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The first page is requested without any startIndex key at all, not with an empty value.
        if (!TextUtils.isEmpty(startIndex)) {
            param.put("startIndex", startIndex);
        }
        return mRPCClient.runGet(CommonAPI.API_SCHEDULE_PLAN_HISTORY_SHOW, param,
                new TypeToken<ListRes<SchedulePlan>>() {
                }.getType(), listener, null);
    }

    /**
     * Pages through AppointInfo entries for a user, using the same replace-or-append rule as the
     * history request but caching into mMyFutureBookingList. userId is optional: when it is null,
     * the current user's ID from the engine config is used instead.
     */
    public int requestBookingFutureUserShow(final String startIndex, String userId) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<AppointInfo> res = (ListRes<AppointInfo>) result;
                    if (res != null) {
                        List<AppointInfo> list = res.getList();
                        if (TextUtils.isEmpty(startIndex)) {
                            mMyFutureBookingList = list;
                        } else {
                            // As with history, a later page starts the list when none is stored.
                            if (list != null && mMyFutureBookingList == null) mMyFutureBookingList = list;
                            else if (list != null) mMyFutureBookingList.addAll(list);
                        }
                    }
                }

                tag.putInt("count", COUNT_FOR_EACH_REQUEST);
            }
        };
        HashMap<String, Object> param = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(startIndex)) {
            param.put("startIndex", startIndex);
        }
        // Only null triggers the fallback. An empty userId is not replaced, and the emptiness
        // check below then leaves it out of the request.
        if (userId == null) {
            UserInfo myInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
            // When no user info is configured, userId becomes null here, and the request is then
            // sent without a userId.
            userId = (myInfo != null) ? myInfo.getUserId() : null;
        }
        if (!TextUtils.isEmpty(userId)) {
            param.put("userId", userId);
        }


        return mRPCClient.runGet(CommonAPI.API_APPOINT_USER_FUTURE_SHOW, param,
                new TypeToken<ListRes<AppointInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * Takes no parameters and replaces mMyNearestBookingList with the result when state is 0.
     */
    public int requestBookingUserNearestShow() {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<BookingInfo> res = (ListRes<BookingInfo>) result;
                    if (res != null) mMyNearestBookingList = res.getList();
                }
            }
        };

        return mRPCClient.runGet(CommonAPI.API_BOOKING_USER_NEAREST_SHOW, null,
                new TypeToken<ListRes<BookingInfo>>() {
                }.getType(), listener, null);

    }

    /**
     * Posts the BookingInfo to the task-start endpoint and parses the reply as InfoRes<TaskInfo>.
     * The listener is empty, so the returned TaskInfo is not kept by this class.
     */
    public int requestBookingServiceStart(BookingInfo info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_TASK_START, null,
                info, new TypeToken<InfoRes<TaskInfo>>() {
                }.getType(), listener);

    }

    /**
     * Posts a TaskInfo, not a BookingInfo, to the task-complete endpoint. The reply is parsed as
     * BaseRes and ignored here.
     */
    public int requestBookingServiceStop(TaskInfo info) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_TASK_COMPLETE, null,
                info, BaseRes.class, listener);
    }

    /**
     * doctorId is optional. When it is null or empty the request goes out with an empty map, and
     * the result still replaces mCategoryInfoList.
     */
    public int requestRehabCategoryShow(final String doctorId) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<RehabCategory> res = (ListRes<RehabCategory>) result;
                    if (res != null) mCategoryInfoList = res.getList();
                }
            }
        };

        HashMap<String, Object> param = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(doctorId)) {
            param.put("doctorId", doctorId);
        }
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_CATEGORY_SHOW, param,
                new TypeToken<ListRes<RehabCategory>>() {
                }.getType(), listener, null);
    }

    /**
     * All three IDs are put in the map without checks, so a null or empty value is passed to
     * runGet unchanged. The result replaces mRehabItemInfoList.
     */
    public int requestRehabSubItemShow(String categoryId, String regimenId, String doctorId) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<RehabItemInfo> res = (ListRes<RehabItemInfo>) result;
                    if (res != null) mRehabItemInfoList = res.getList();
                }
            }
        };

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("categoryId", categoryId);
        param.put("regimenId", regimenId);
        param.put("doctorId", doctorId);
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW, param,
                new TypeToken<ListRes<RehabItemInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * doctorId and day are both sent without checks. The returned list replaces mMyUserBookingList
     * and is also written to the debug log through its string form.
     */
    public int requestBookingUserDayShow(String doctorId, String day) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<MyAppointInfo> res = (ListRes<MyAppointInfo>) result;
                    if (res != null) {
                        mMyUserBookingList = res.getList();
                        Log.d("AppointMgr", "mMyUserBookingList:" + mMyUserBookingList);
                    }
                }
            }
        };
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("doctorId", doctorId);
        param.put("day", day);
        return mRPCClient.runGet(CommonAPI.API_BOOKING_USER_DAY_SHOW, param,
                new TypeToken<ListRes<MyAppointInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * Unlike requestBookingUserDayShow, this leaves out a null or empty doctorId or day instead of
     * sending it. The result is kept separately in mHospitalUserBookingList, so the two day views
     * do not overwrite each other.
     */
    public int requestBookingHospitalUserDayShow(String doctorId, String day) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<MyAppointInfo> res = (ListRes<MyAppointInfo>) result;
                    if (res != null) mHospitalUserBookingList = res.getList();
                }
            }
        };

        HashMap<String, Object> param = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(doctorId)) {
            param.put("doctorId", doctorId);
        }
        if (!TextUtils.isEmpty(day)) {
            param.put("day", day);
        }
        return mRPCClient.runGet(CommonAPI.API_BOOKING_HOSPITAL_USER_DAY_SHOW, param,
                new TypeToken<ListRes<MyAppointInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * Posts the TaskInfo to the task-remedy endpoint. The reply is parsed as BaseRes, and no cache
     * changes.
     */
    public int requestBookingServiceRemedy(TaskInfo info) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

            }
        };

        return mRPCClient.runPost(CommonAPI.API_TASK_REMEDY, null,
                info, BaseRes.class, listener);
    }

    /**
     * Search results go to mSearchRehabList rather than mRehabItemInfoList, so a name search
     * leaves the category sub-item list intact. rehabItemName is always sent, while doctorId is
     * sent only when it is non-empty.
     */
    public int requestRehabItemByName(String rehabItemName, String doctorId) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int state, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int state, Object result, Bundle tag) {

                if (state == 0) {
                    ListRes<RehabItemInfo> res = (ListRes<RehabItemInfo>) result;
                    if (res != null) mSearchRehabList = res.getList();
                }
            }
        };

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("rehabItemName", rehabItemName);
        if (!TextUtils.isEmpty(doctorId)) {
            param.put("doctorId", doctorId);
        }
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW_BY_NAME, param,
                new TypeToken<ListRes<RehabItemInfo>>() {
                }.getType(), listener, null);
    }

}
