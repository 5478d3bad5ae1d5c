/*
 * Wraps the appointment, booking, task and rehab-item endpoints of CommonAPI in request methods
 * that each build an argument map or a body, hand it to the inherited mRPCClient, and return the
 * int that runGet or runPost gives back. GET requests pass a listener whose afterResponse stores
 * the received list in one of the fields below when the result is 0 and the data is non-null, and
 * the matching getter then exposes that list. POST requests pass listeners with empty callbacks,
 * so nothing is cached from their replies. A getter reads null until its request has succeeded, so
 * its data is available only after the response has arrived. The paged history and future lookups
 * replace their list on a first page and append to it on later pages.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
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

/**
 * mRPCClient, which every request method uses, is not declared here and comes from BaseMgr; this
 * class adds only the cached lists and the request builders.
 */
public class AppointNewMgr extends BaseMgr {

    /**
     * Lists that the request methods below fill from their afterResponse callbacks. A field stays
     * null until its request succeeds with non-null data, and if getList() itself returns null,
     * that null is stored.
     */
    private List<AppointInfo> mAppointInfoList;
    private List<BookingInfo> mBookingInfoList;
    private List<BookingInfo> mMyBookingList;
    private List<OccupancyInfo> mOccupancyInfoList;
    private List<BookingInfo> mMyNearestBookingList;
    private List<BookingInfo> mMyFutureBookingList;
    private List<SchedulePlan> mBookingPlanInfoList;
    private List<RehabCategory> mCategoryInfoList;
    private List<RehabItemInfo> mRehabItemInfoList;
    private List<AppointInfo> mMyUserBookingList;
    private List<SchedulePlan> mMyHistoryBookingList;
    private List<AppointInfo> mHospitalUserBookingList;
    private List<RehabItemInfo> mSearchRehabList;

    public AppointNewMgr() {
        super("AppointNewMgr");
    }

    @Override
    public void init(Context context) {
        // Only delegates to BaseMgr; the cached lists are not touched here, and uninit does not
        // clear them either.
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Getters return the field itself, not a copy, so a caller holding a paged list sees later
     * pages appended to it, and gets null before the first successful response.
     */
    public List<AppointInfo> getAppointInfoList() {
        return mAppointInfoList;
    }

    public List<BookingInfo> getBookingInfoList() {
        return mBookingInfoList;
    }

    public List<BookingInfo> getMyBookingList() {
        return mMyBookingList;
    }

    public List<SchedulePlan> getMyHistoryBookingList() {
        return mMyHistoryBookingList;
    }

    public List<BookingInfo> getMyFutureBookingList() {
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

    public List<AppointInfo> getMyUserBookingList() {
        return mMyUserBookingList;
    }

    public List<AppointInfo> getHospitalUserBookingList() {
        return mHospitalUserBookingList;
    }

    public List<RehabCategory> getCategoryInfoList() {
        return mCategoryInfoList;
    }

    public List<RehabItemInfo> getSearchRehabList() {
        return mSearchRehabList;
    }

    /**
     * Fills mOccupancyInfoList; doctorId is put into the map as given, even when null or empty,
     * unlike requestRehabCategoryShow, which leaves out an empty one.
     */
    public int requestOccupancyInfoShow(String doctorId) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            // Left empty in every listener of this class; all handling happens in afterResponse.
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                // Only a result of 0 updates the cache; any other result, or null data, keeps
                // whatever list was stored before.
                if (result == 0) {
                    // The unchecked cast matches the TypeToken type passed to runGet below, which
                    // describes the shape the response is parsed into.
                    ListRes<OccupancyInfo> occupancyInfoListRes = (ListRes<OccupancyInfo>) data;
                    if (occupancyInfoListRes != null) {
                        mOccupancyInfoList = occupancyInfoListRes.getList();
                    }
                }
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("doctorId", doctorId);

        // Returns runGet's int unchanged; this method does not wait for or inspect the reply.
        return mRPCClient.runGet(CommonAPI.API_OCCUPANCY_DOCTOR_NEAREST_SHOW, argMap, new
                TypeToken<ListRes<OccupancyInfo>>() {
                }.getType(), httpListener, null);
    }

    /**
     * Same pattern as requestOccupancyInfoShow, but reads AppointInfo entries into
     * mAppointInfoList with doctorId sent unconditionally.
     */
    public int requestNearestDoctor(String doctorId) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<AppointInfo> appointInfoListRes = (ListRes<AppointInfo>) data;
                    if (appointInfoListRes != null) {
                        mAppointInfoList = appointInfoListRes.getList();
                    }
                }
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("doctorId", doctorId);

        return mRPCClient.runGet(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, argMap, new
                TypeToken<ListRes<AppointInfo>>() {
                }.getType(), httpListener, null);
    }

    /**
     * Posts bookingParam as the body. Both callbacks are empty, so the reply changes no state
     * here, and the caller gets only runPost's return value.
     */
    public int requestBookingCopy(BookingParam bookingParam) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_COPY, null, bookingParam, BaseRes.class, httpListener);
    }

    /**
     * Sends the whole list as one POST body; the reply is typed as BaseRes and ignored like the
     * other write requests.
     */
    public int requestBookingBatchAdd(List<AppointInfo> appointInfoList) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_ADD_BATCH, null, appointInfoList, BaseRes.class, httpListener);
    }

    /**
     * Creates a booking from bookingInfo; nothing in this class is refreshed afterwards, so cached
     * booking lists stay as they were until re-requested.
     */
    public int requestBookingAdd(BookingInfo bookingInfo) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_ADD, null, bookingInfo, BaseRes.class, httpListener);
    }

    /**
     * Same empty-listener POST as requestBookingAdd, sent to the update endpoint.
     */
    public int requestBookingUpdate(BookingInfo bookingInfo) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_UPDATE, null, bookingInfo, BaseRes.class, httpListener);
    }

    /**
     * Same empty-listener POST, sent to the cancel endpoint; the caller must re-request any list
     * that should drop the cancelled booking.
     */
    public int requestBookingCancel(BookingInfo bookingInfo) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_BOOKING_CANCEL, null, bookingInfo, BaseRes.class, httpListener);
    }

    /**
     * Takes no arguments and passes a null map, so the request carries no query values; a
     * successful reply replaces mMyBookingList.
     */
    public int requestBookingUserShow() {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<BookingInfo> bookingInfoListRes = (ListRes<BookingInfo>) data;
                    if (bookingInfoListRes != null) {
                        mMyBookingList = bookingInfoListRes.getList();
                    }
                }
            }

        };

        return mRPCClient.runGet(CommonAPI.API_BOOKING_REMIND_USER_SHOW, null, new TypeToken<ListRes<BookingInfo>>() {
        }.getType(), httpListener, null);
    }


    /**
     * Paged read of SchedulePlan history. A null or empty startIndex means a first page, and any
     * other value means a further page.
     */
    public int requestBookingHistoryUserShow(String startIndex) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<SchedulePlan> bookingInfoListRes = (ListRes<SchedulePlan>) data;
                    if (bookingInfoListRes != null) {
                        List<SchedulePlan> tList = bookingInfoListRes.getList();

                        // startIndex here is the value captured when this request was made, so
                        // each response knows whether it belongs to a first page. For example, a
                        // first call with null stores a 15-item page; a later call with a
                        // non-empty startIndex that returns 5 items leaves 20 entries in the same
                        // list.
                        if (TextUtils.isEmpty(startIndex)) {
                            mMyHistoryBookingList = tList;
                        } else {
                            // A further page with a null list leaves the stored history unchanged
                            // rather than clearing it.
                            if (tList != null)
                                mMyHistoryBookingList.addAll(tList);
                        }

                    }
                }

                // Runs on every response, success or not, writing a count of 20 into the Bundle
                // handed to afterResponse.
                param.putInt("count", 20);
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();
        // A first page sends no startIndex key at all, rather than an empty value.
        if (!TextUtils.isEmpty(startIndex))
            argMap.put("startIndex", startIndex);

        return mRPCClient.runGet(CommonAPI.API_SCHEDULE_PLAN_HISTORY_SHOW, argMap, new
                TypeToken<ListRes<SchedulePlan>>() {
                }.getType(), httpListener, null);
    }

    /**
     * Paged read of future bookings, built like requestBookingHistoryUserShow but filling
     * mMyFutureBookingList and optionally scoped to a user.
     */
    public int requestBookingFutureUserShow(String startIndex, String userId) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<BookingInfo> bookingInfoListRes = (ListRes<BookingInfo>) data;
                    if (bookingInfoListRes != null) {
                        List<BookingInfo> tList = bookingInfoListRes.getList();

                        // Same replace-or-append rule as the history request, decided by the
                        // startIndex captured at request time.
                        if (TextUtils.isEmpty(startIndex)) {
                            mMyFutureBookingList = tList;
                        } else {
                            if (tList != null)
                                mMyFutureBookingList.addAll(tList);
                        }

                    }
                }

                param.putInt("count", 20);
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(startIndex))
            argMap.put("startIndex", startIndex);
        // Only a null userId falls back to the signed-in user's id from BaseEngine's config. An
        // empty string is not replaced, and like a missing user info or a null id, it ends with no
        // userId key sent.
        if (userId == null) {
            UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
            if (userInfo != null)
                userId = userInfo.getUserId();
        }
        if (!TextUtils.isEmpty(userId))
            argMap.put("userId", userId);

        return mRPCClient.runGet(CommonAPI.API_BOOKING_USER_FUTURE_SHOW, argMap, new
                TypeToken<ListRes<BookingInfo>>() {
                }.getType(), httpListener, null);
    }

    /**
     * No arguments; a successful reply replaces mMyNearestBookingList with the nearest bookings
     * for the current session.
     */
    public int requestBookingUserNearestShow() {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<BookingInfo> bookingInfoListRes = (ListRes<BookingInfo>) data;
                    if (bookingInfoListRes != null) {
                        mMyNearestBookingList = bookingInfoListRes.getList();
                    }
                }
            }

        };

        return mRPCClient.runGet(CommonAPI.API_BOOKING_USER_NEAREST_SHOW, null, new
                TypeToken<ListRes<BookingInfo>>() {
                }.getType(), httpListener, null);
    }

    /**
     * Posts bookingInfo to the task-start endpoint; the reply is typed as InfoRes<TaskInfo>, but
     * the empty listener discards the returned task.
     */
    public int requestBookingServiceStart(BookingInfo bookingInfo) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_TASK_START, null, bookingInfo, new
                TypeToken<InfoRes<TaskInfo>>() {
                }.getType(), httpListener);
    }

    /**
     * Sends the TaskInfo as the body to the task-complete endpoint; the reply is typed as BaseRes
     * and ignored.
     */
    public int requestBookingServiceStop(TaskInfo taskInfo) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_TASK_COMPLETE, null, taskInfo, BaseRes.class, httpListener);
    }

    /**
     * Fills mCategoryInfoList. doctorId is optional: null or empty leaves the map empty, so the
     * categories are requested without a doctor filter.
     */
    public int requestRehabCategoryShow(String doctorId) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<RehabCategory> categoryInfoListRes = (ListRes<RehabCategory>) data;
                    if (categoryInfoListRes != null) {
                        mCategoryInfoList = categoryInfoListRes.getList();
                    }
                }
            }

        };
        HashMap<String, Object> argMap = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(doctorId)) {
            argMap.put("doctorId", doctorId);
        }

        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_CATEGORY_SHOW, argMap, new
                TypeToken<ListRes<RehabCategory>>() {
                }.getType(), httpListener, null);
    }

    /**
     * All three keys are put unconditionally, so null or empty values are handed to runGet as they
     * are. A successful reply replaces mRehabItemInfoList.
     */
    public int requestRehabSubItemShow(String categoryId, String regimenId, String doctorId) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<RehabItemInfo> itemInfoListRes = (ListRes<RehabItemInfo>) data;
                    if (itemInfoListRes != null) {
                        mRehabItemInfoList = itemInfoListRes.getList();
                    }
                }
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("categoryId", categoryId);
        argMap.put("regimenId", regimenId);
        argMap.put("doctorId", doctorId);

        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW, argMap, new
                TypeToken<ListRes<RehabItemInfo>>() {
                }.getType(), httpListener, null);
    }

    /**
     * Both doctorId and day are always put into the map, even when empty; a successful reply
     * replaces mMyUserBookingList.
     */
    public int requestBookingUserDayShow(String doctorId, String day) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<AppointInfo> appointInfoListRes = (ListRes<AppointInfo>) data;
                    if (appointInfoListRes != null) {
                        mMyUserBookingList = appointInfoListRes.getList();
                    }
                }
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("doctorId", doctorId);
        argMap.put("day", day);

        return mRPCClient.runGet(CommonAPI.API_BOOKING_USER_DAY_SHOW, argMap, new
                TypeToken<ListRes<AppointInfo>>() {
                }.getType(), httpListener, null);
    }

    /**
     * Hospital-side variant of requestBookingUserDayShow that fills the separate
     * mHospitalUserBookingList, so the two day views never overwrite each other.
     */
    public int requestBookingHospitalUserDayShow(String doctorId, String day) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<AppointInfo> appointInfoListRes = (ListRes<AppointInfo>) data;
                    if (appointInfoListRes != null) {
                        mHospitalUserBookingList = appointInfoListRes.getList();
                    }
                }
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();

        // Unlike the user-day request, an empty doctorId or day is left out of the map instead of
        // being sent.
        if (!TextUtils.isEmpty(doctorId))
            argMap.put("doctorId", doctorId);
        if (!TextUtils.isEmpty(day))
            argMap.put("day", day);

        return mRPCClient.runGet(CommonAPI.API_BOOKING_HOSPITAL_USER_DAY_SHOW, argMap, new
                TypeToken<ListRes<AppointInfo>>() {
                }.getType(), httpListener, null);
    }

    /**
     * Sends the TaskInfo to the task-remedy endpoint with an empty listener, like
     * requestBookingServiceStop.
     */
    public int requestBookingServiceRemedy(TaskInfo taskInfo) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {

            }

        };

        return mRPCClient.runPost(CommonAPI.API_TASK_REMEDY, null, taskInfo, BaseRes.class, httpListener);
    }

    /**
     * Name search for rehab items. Results go to mSearchRehabList rather than mRehabItemInfoList,
     * so a search does not replace the items loaded by requestRehabSubItemShow.
     */
    public int requestRehabItemByName(String name, String doctorId) {
        HttpCommand.OnResponseListener httpListener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int commandId, int result, Object data) {

            }

            @Override
            public void afterResponse(int commandId, int result, Object data, Bundle param) {
                if (result == 0) {
                    ListRes<RehabItemInfo> itemInfoListRes = (ListRes<RehabItemInfo>) data;
                    if (itemInfoListRes != null) {
                        mSearchRehabList = itemInfoListRes.getList();
                    }
                }
            }

        };

        HashMap<String, Object> argMap = new HashMap<String, Object>();
        // The name is always sent, even if null or empty, while doctorId is added only when
        // non-empty.
        argMap.put("rehabItemName", name);
        if (!TextUtils.isEmpty(doctorId)) {
            argMap.put("doctorId", doctorId);
        }

        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW_BY_NAME, argMap, new
                TypeToken<ListRes<RehabItemInfo>>() {
                }.getType(), httpListener, null);
    }
}
