/*
 * Shows a booking grid of days by time slots for a chosen doctor and a second grid for the user's
 * own bookings, and lets the user open a free or own slot to book or change it. onCreate sets up
 * the views and sends the first requests through the MyEngine and BaseEngine managers. Each reply
 * comes back to a receiver registered under a request path; the receiver rebuilds or overlays the
 * shared lists and pushes them to CustomAdapter through updateData if the matching tab is checked.
 * A doctor schedule reply builds rowTitles, colTitles and cells, then asks for appointments and
 * occupancy, whose replies write statuses into those same cells. So cells must exist before the
 * overlays run. The own grid is built the same way from rowTitlesMe, colTitlesMe and cellsMe.
 * intervalTime and updateBookingId are shared by both grids.
 */
package com.health.rehabair.user.appointment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.ColTitle;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.CalendarUtil;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.TitleBar;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.user.R;
import com.health.rehabair.user.appointment.adapter.CustomAdapter;
import com.health.rehabair.user.appointment.adapter.TitleAdapter;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.item.DeptDoctorItem;
import com.health.rehabair.user.utils.Constant;
import com.health.rehabair.user.view.excelpanel.ExcelPanel;
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 预约页面
 */
public class TableActivity extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener {
    /**
     * Flat list rebuilt by updateDoctorList: each department row (type 0, empty doctor id) is
     * followed by its doctors (type 1). handleTitleLogic and onTitleItemClick index it by adapter
     * position, so its order is the on-screen order.
     */
    private List<DeptDoctorItem> mDepDoctorItems; // 科室医生
    private RadioButton mRbDoctorSchedule, mRbMySchedule;
    private RadioGroup mTab;
    private ExcelPanel excelPanel;
    private CustomAdapter customAdapter;
    /**
     * Written from rowTitles.size() by updateRowTitle; days run across the grid, so the day count
     * is the column count.
     */
    private int colNum;//日期数量
    /**
     * Written from the slot count by updateColumnTitle.
     */
    private int rowNum;//时间段数量

    private int rowNumMe;
    /**
     * Rebuilt on each doctor schedule reply; a slot's position here is also its index inside every
     * inner list of cells.
     */
    private ArrayList<ColTitle> colTitles; //竖排标题,时间段
    private List<ColTitle> colTitlesMe; // 我的预约竖排标题
    /**
     * Plain slot labels that updateColumnTitle appends alongside whichever ColTitle list it fills.
     * Both callers create it first, and it is passed to AddBookingActivity under "list", so it
     * holds the slots of the latest work/rest reply.
     */
    private ArrayList<String> colStrings; //竖排标题,list
    private List<RowTitle> rowTitles;//横排标题,日期
    private List<RowTitle> rowTitlesMe; // 我的预约横排标题

    /**
     * cells.get(d).get(s) is day d of rowTitles and slot s of colTitles, so the grid is
     * regenerated whenever either title list is rebuilt, as the schedule handler does.
     */
    private List<List<Cell>> cells;//表格的主要数据,第一层为日期,第二层为时间段
    /**
     * Built only by the work/rest handler; the add, update and cancel handlers re-request own
     * bookings only once it holds days.
     */
    private List<List<Cell>> cellsMe; //我的预约表格数据
    private List<BookingInfo> mBookingInfoList;
    private List<OccupancyInfo> mOccupancyInfoList;
    private List<SchedulesInfo> mSchedulesInfoList; // 日程列表
    private List<BookingInfo> mMyBookingInfoList;
    private List<MyAppointInfoNew> myAppointInfoList;
    private List<MyAppointInfoNew> myNearestBookingList;
    private View masking, selectedView;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Day strings such as schedule days and cell days use this pattern; it parses them for
     * comparison and formats the 30 generated days.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Slot length in minutes. Every updateColumnTitle call with a non-null WorkRestInfo overwrites
     * it, and both overlay methods divide durations by it, so the latest work/rest reply decides
     * how many cells a booking covers.
     */
    private int intervalTime = 30; // 间隔时间
    // 下面为条件选取器中使用的成员变量
    private OptionsPickerView pvOptions;
    /**
     * One, two and three intervals, filled once in requestData; the third wheel of the update
     * picker lists them.
     */
    private List<Integer> durations;
    TextView mTvUpdateAppointTime;

    /**
     * Set by the tab listener and cleared by the doctor tab's click handler after every click.
     */
    private boolean isChange;

    private UserInfo mUserInfo;


    private WorkRestInfo mMyWorkRestInfo;
    private List<SchedulesInfo> mMySchedulesInfoList;

    /**
     * Hours of the selected doctor, while mMyWorkRestInfo holds the user's own hours.
     */
    private WorkRestInfo mWorkRestInfo;


    /**
     * Holds the last popup built, either the doctor picker or the add-booking sheet; the title bar
     * and the doctor tab call isShow on it to toggle.
     */
    private CustomPopWindow mCustomPopWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_layout);
        // initViews attaches listeners and may already send schedule requests; requestData then
        // asks for the department groups and fills durations.
        initViews();
        requestData();

    }


    /**
     * State of the update picker label. Each wheel listener writes its own part and rebuilds the
     * whole label, so picked values persist between picks and between openings.
     */
    String appointTime = "";
    String pickedDay = "";
    String pickedStartTime = "";
    String pickedDuration = "";
    String pickedEndTime = "";
    /**
     * 1 while the doctor tab is selected, 2 for the own tab; blockListener acts only on 1, so taps
     * in the own grid do nothing.
     */
    private int buttonPosition;
    /**
     * Set from config or by the doctor picker; copied into every generated cell and sent with
     * schedule, occupancy and appointment requests.
     */
    private String checkedDoctorId;//选中医生
    private String checkedDoctorName;//选中医生

    private void initViews() {

        initTitle("预约");
        mTitleBar.setTitleImg(0, 0, R.mipmap.ic_titlebar_open, 0, Utils.dp2px(1, this));
        mTitleBar.setOnClickTitleListener(new TitleBar.OnClickTitleListener() {
            @Override
            public void onClickTitle(View view) {

                // The title tap only toggles once a popup has been built; while mCustomPopWindow
                // is null the tap does nothing.
                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                        return;
                    }
                    showSelectWindow(view, true);
                }

            }
        });

        masking = findViewById(R.id.masking);
        excelPanel = (ExcelPanel) findViewById(R.id.content_container);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");
        customAdapter = new CustomAdapter(this, blockListener);
        customAdapter.disableHeader();
        customAdapter.disableFooter();
        excelPanel.setAdapter(customAdapter);

        // Empty lists let the tab listener and the work/rest handler read rowTitles and colTitles
        // before any reply has arrived.
        rowTitles = new ArrayList<>();
        colTitles = new ArrayList<>();
        // Empty, so both overlay methods skip their reset pass until a booking is chosen for
        // change.
        updateBookingId = "";
        appointTime = getString(R.string.str_appoint_time);

        mTab = (RadioGroup) findViewById(R.id.tab);
        mRbDoctorSchedule = (RadioButton) findViewById(R.id.btn1);
        mRbMySchedule = (RadioButton) findViewById(R.id.btn2);
        // The own tab starts selected; this setChecked runs before the change listener below is
        // attached, so it sends no request.
        buttonPosition = 2;
        mRbMySchedule.setChecked(true);
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {

                // Set before the branch; the btn2 branch puts it back to 2, so 1 remains only for
                // the doctor tab.
                buttonPosition = 1;
                //添加变量,表示当前tab位
                if (checkedId == R.id.btn1) {
                    mRbDoctorSchedule.setTextColor(Color.WHITE);
                    mRbDoctorSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                    mRbMySchedule.setTextColor(getResources().getColor(R.color.main_bg));
                    // A grid already built for the doctor is reused; only an empty one makes a new
                    // schedule request for the current checkedDoctorId.
                    if (cells != null && cells.size() > 0) {
                        updateData(rowTitles, colTitles, cells);
                    } else {
                        MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
                    }
                    // For a RadioButton the checked-change callback runs before its click
                    // listener. This flag lets mRbDoctorSchedule's click handler skip the click that only
                    // switched tabs, so the doctor picker opens only on a click of the
                    // already-selected tab.
                    isChange = true;
                } else if (checkedId == R.id.btn2) {
                    buttonPosition = 2;
                    mRbDoctorSchedule.setTextColor(getResources().getColor(R.color.main_bg));
                    mRbMySchedule.setTextColor(Color.WHITE);
                    // The own grid is reused in the same way; an empty one makes a new request for
                    // the user's own schedule.
                    if (cellsMe != null && cellsMe.size() > 0) {
                        updateData(rowTitlesMe, colTitlesMe, cellsMe);
                    } else {
                        MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
                    }

                }
            }
        });

        mRbDoctorSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that only switched to this tab finds isChange true and is skipped. A
                // click on the tab that is already selected toggles the doctor picker.
                if (!isChange) {
                    if (mCustomPopWindow != null) {
                        if (mCustomPopWindow.isShow()) {
                            mCustomPopWindow.dissmiss();
                        } else {
                            showSelectWindow(v, true);
                        }
                    } else {
                        showSelectWindow(v, true);
                    }
                }
                // Cleared after each click so the next click on the selected tab is handled.
                isChange = false;

            }
        });

        // A doctor stored in config preselects the doctor and labels the tab; without one
        // checkedDoctorId stays null until a pick.
        DoctorInfo doctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();

        if (doctorInfo != null) {
            checkedDoctorId = doctorInfo.getDoctorId();
            checkedDoctorName = doctorInfo.getName();

            MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
            updateTitle();
        }

        mUserInfo = MyEngine.singleton().getConfig().getUserInfo();


        // Users of type 1 only get the own grid: the doctor tab is hidden and the own tab is
        // styled as a plain heading. The null check comes first because comparing with 1 unboxes
        // the value.
        if (mUserInfo != null && mUserInfo.getType() != null && mUserInfo.getType() == 1) {
            mRbDoctorSchedule.setVisibility(View.GONE);
            buttonPosition = 2;
            mRbMySchedule.setChecked(true);
            mRbMySchedule.setTextSize(16);
            mRbMySchedule.setBackgroundColor(Color.WHITE);
            mRbMySchedule.setTextColor(Color.parseColor("#333333"));
            MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
        }
    }


    @Override
    public void onRegisterMsgReceiver() {

        // The department and doctor group reply only rebuilds the picker list; the grid is
        // untouched.
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {
                    updateDoctorList();
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });


        // The doctor schedule reply rebuilds days, slots and the base grid, then asks for
        // appointments and occupancy, which overlay statuses onto the same cells.
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() { // 获取相应日程信息
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();

                    // A missing work/rest info or an empty schedule list clears the previous grid.
                    // The doctor's grid is painted only while the doctor tab is shown.
                    if (mWorkRestInfo == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        rowTitles = new ArrayList<>();
                        cells = new ArrayList<>();
                        if (mTab.getCheckedRadioButtonId() == R.id.btn1) {
                            updateData(rowTitles, colTitles, cells);
                        }
                        hideWaitDialog();

                        return;
                    }
                    // genCellData reads rowTitles and colTitles, so both are rebuilt first;
                    // colStrings is recreated because updateColumnTitle appends to it.
                    updateRowTitle(mSchedulesInfoList);
                    colTitles = new ArrayList<>();
                    colStrings = new ArrayList<>();
                    updateColumnTitle(mWorkRestInfo, colTitles);

                    // Times genCellData only for the debug log below.
                    long startTime = System.currentTimeMillis();

                    cells = genCellData(mSchedulesInfoList, rowTitles, colTitles);

                    Log.d("TableActivity", "System.currentTimeMillis():" + (System.currentTimeMillis() - startTime));
                    // The grid reaches the adapter only while the doctor tab is checked; otherwise
                    // it is kept for a later tab switch.
                    if (mTab.getCheckedRadioButtonId() == R.id.btn1) {
                        updateData(rowTitles, colTitles, cells);
                    } else {
                        hideWaitDialog();
                    }
                    // Both follow-up requests are sent after cells exists, since their handlers
                    // write into cells by index.
                    BaseEngine.singleton().getAppointMgrNew()
                            .requestDoctorNearestAppointList(checkedDoctorId);
                    MyEngine.singleton().getAppointMgr().requestOccupancyInfoShow(checkedDoctorId);



                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });
        // The occupancy reply marks occupied spans as status 3; any exception from the overlay is
        // logged and the wait dialog hidden, so the handler does not throw.
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() { //查看最新占用
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {

                    try {
                        updateCellOccupancy();
                        if (mTab.getCheckedRadioButtonId() == R.id.btn1) {
                            updateData(rowTitles, colTitles, cells);
                        } else {
                            hideWaitDialog();
                        }
                    } catch (Exception e) {
                        Log.e("request_occupancy", e.toString());
                        hideWaitDialog();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });
        // The doctor's nearest appointments are stored and overlaid on the doctor grid; the
        // overlay first resets the cells of updateBookingId.
        registerMsgReceiver(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() { //查看最新预约
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {

                    try {

                        myAppointInfoList = BaseEngine.singleton().getAppointMgrNew()
                                .getMyAppointInfoList();
                        updateCellAppoint(myAppointInfoList, rowTitles, colTitles, cells);

                        if (mTab.getCheckedRadioButtonId() == R.id.btn1) {
                            updateData(rowTitles, colTitles, cells);
                        } else {
                            hideWaitDialog();
                        }

                    } catch (Exception e) {
                        Log.e("request_booking", e.toString());
                        hideWaitDialog();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivity.this, msg);
                    hideWaitDialog();
                }
            }
        });

        // The own nearest bookings are overlaid on the own grid. The wait dialog is hidden up
        // front for every reply, whether it is OK or an error.
        registerMsgReceiver(CommonAPI.API_APPOINT_USER_NEAREST_SHOW, new BaseMsgLooper.OnMsgListener() { // 查看我的最近预约
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {

                    myNearestBookingList = BaseEngine.singleton().getAppointMgrNew()
                            .getMyNearestBookingList();
                    updateCellAppoint(myNearestBookingList, rowTitlesMe, colTitlesMe, cellsMe);
                    if (mTab.getCheckedRadioButtonId() == R.id.btn2) {
                        updateData(rowTitlesMe, colTitlesMe, cellsMe);
                    }
                } else if (isMsgError(msg)) {

                    Constant.showError(TableActivity.this, msg);
                }
            }
        });

        // After a successful add, the doctor's appointments are requested again, and the user's
        // own ones as well once the own grid exists; their replies repaint the cells.
        registerMsgReceiver(CommonAPI.API_APPOINT_ADD, new BaseMsgLooper.OnMsgListener() { // 增加预约
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {
                    BaseEngine.singleton().getAppointMgrNew()
                            .requestDoctorNearestAppointList(checkedDoctorId);
                    if (cellsMe != null && cellsMe.size() > 0) {
                        BaseEngine.singleton().getAppointMgrNew().requestBookingUserNearestShow("");
                    }
                } else if (isMsgError(msg)) {

                    // Code "E00002" gets a fixed tip. "E31012" shows the description from the
                    // BaseRes in msg.obj. Other codes go to Constant.showError, and the fixed tip
                    // is shown only when it returns an empty string.
                    String errorCode = msg.getData().getString("error_code", null);
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if ("E00002".equals(errorCode)) {
                        Constant.showTipInfo(TableActivity.this, "这个时间段不可预约");
                    } else if ("E31012".equals(errorCode)) {

                        String descr = baseRes.getDescr();
                        Constant.showTipInfo(TableActivity.this, descr);
                    } else if (TextUtils.isEmpty(Constant.showError(TableActivity.this, msg))) {
                        Constant.showTipInfo(TableActivity.this, "这个时间段不可预约");
                    }

                    hideWaitDialog();
                }
            }
        });

        // A successful change refreshes the same two lists as an add; its own error code "E00002"
        // gets a separate fixed tip.
        registerMsgReceiver(CommonAPI.API_APPOINT_UPDATE, new BaseMsgLooper.OnMsgListener() { // 修改预约
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {
                    BaseEngine.singleton().getAppointMgrNew()
                            .requestDoctorNearestAppointList(checkedDoctorId);

                    if (cellsMe != null && cellsMe.size() > 0) { // 更新状态
                        BaseEngine.singleton().getAppointMgrNew().requestBookingUserNearestShow("");
                    }

                } else if (isMsgError(msg)) {
                    String errorCode = msg.getData().getString("error_code", null);
                    if ("E00002".equals(errorCode)) {
                        Constant.showTipInfo(TableActivity.this, "这个时间段不可操作");
                    } else {
                        Constant.showError(TableActivity.this, msg);
                    }
                    hideWaitDialog();
                }
            }
        });
        // The cancel reply triggers the same refreshes; on error the dialog is hidden before the
        // error is shown.
        registerMsgReceiver(CommonAPI.API_APPOINT_CANCEL, new BaseMsgLooper.OnMsgListener() { // 取消预约
            @Override
            public void onMsg(Message msg) {

                if (isMsgOK(msg)) {
                    BaseEngine.singleton().getAppointMgrNew()
                            .requestDoctorNearestAppointList(checkedDoctorId);
                    // The own grid drops the cancelled booking too, as after an add or a change.
                    if (cellsMe != null && cellsMe.size() > 0) {
                        BaseEngine.singleton().getAppointMgrNew().requestBookingUserNearestShow("");
                    }
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(TableActivity.this, msg);
                }
            }
        });
        // The own work/rest reply builds the own grid with every slot open, because genCellData
        // gets null schedules. It paints that grid whatever tab is checked, then requests the
        // user's bookings to overlay.
        registerMsgReceiver("/schedule/work/rest/show", new BaseMsgLooper.OnMsgListener() { // 获取个人工作日、休息日
                    @Override
                    public void onMsg(Message msg) {

                        if (isMsgOK(msg)) {
                            mMyWorkRestInfo = MyEngine.singleton().getDoctorMgr().getMyWorkRestInfo();

                            if (mMyWorkRestInfo == null) {
                                hideWaitDialog();
                                return;
                            }


                            // The own grid reuses the doctor's days when there are any, otherwise
                            // the next 30 days. rowTitlesMe then points to that same list, and a
                            // later doctor reply assigns a new list to rowTitles, so the two stay
                            // separate.
                            if (rowTitles == null || rowTitles.size() == 0) {

                                updateRowTitle(null);// 获取当前时间起30天
                            }
                            rowTitlesMe = rowTitles;

                            colTitlesMe = new ArrayList<>();
                            colStrings = new ArrayList<>();
                            // This call also sets intervalTime from the user's own work/rest info.
                            updateColumnTitle(mMyWorkRestInfo, colTitlesMe);// 获取当前时间间隔时间段

                            cellsMe = genCellData(null, rowTitlesMe, colTitlesMe);

                            updateData(rowTitlesMe, colTitlesMe, cellsMe);

                            BaseEngine.singleton().getAppointMgrNew().requestBookingUserNearestShow("");
                        } else if (isMsgError(msg)) {
                            hideWaitDialog();
                            Constant.showError(TableActivity.this, msg);
                        }
                    }
                }
        );
    }


    /**
     * Flattens departments into the picker list. Null departments and doctors are skipped, and a
     * missing or empty reply leaves an empty list rather than null.
     */
    private void updateDoctorList() {
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();

        mDepDoctorItems = new ArrayList<>();
        if (deptInfoList == null || deptInfoList.size() == 0) {
            return;
        }
        for (int i = 0; i < deptInfoList.size(); i++) {

            DeptInfo deptInfo = deptInfoList.get(i);

            if (deptInfo == null) {
                continue;
            }

            // 类型 0 为科室, 1 为医生
            mDepDoctorItems.add(new DeptDoctorItem(deptInfo.getName(), "", 0));

            if (deptInfo.getDoctotList() != null && deptInfo.getDoctotList().size() > 0) {
                for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {
                    DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                    if (doctorInfo == null) {
                        continue;
                    }
                    mDepDoctorItems.add(
                            new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), 1));
                }

            }

        }


    }

    /**
     * Any adapter failure is only logged; the wait dialog is hidden in both cases, so callers need
     * no separate hide.
     */
    private void updateData(List<RowTitle> rowTitles, List<ColTitle> colTitles,
                            List<List<Cell>> cells) { // 更新数据
        try {
            customAdapter.setAllData(colTitles, rowTitles, cells);
        } catch (Exception e) {
            Log.e("updateDateFail---", e.toString());
        }
        hideWaitDialog();
    }

    private void updateTitle() {

        mRbDoctorSchedule.setText("预约" + checkedDoctorName);
    }

    /**
     * Replaces rowTitles with a new list, so lists handed out before keep their old days. With
     * schedules there is one title per entry, in the given order, and unparsable days are skipped
     * silently. With null, 30 consecutive days from today are used.
     */
    private void updateRowTitle(List<SchedulesInfo> schedulesInfoList) { //生成横坐标
        rowTitles = new ArrayList<>();
        SimpleDateFormat dayString = new SimpleDateFormat("yyyy.MM.dd");
        if (schedulesInfoList != null) {

            for (SchedulesInfo schedulesInfo : schedulesInfoList) {

                try {


                    RowTitle rowTitle = new RowTitle();
                    Date day = dayFormatDay.parse(schedulesInfo.getDay());//将日期字符串变成Date
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(day);
                    // The label is the week text from CalendarUtil, a line break, then the day of
                    // month followed by 日; dateString keeps the raw day for matching.
                    String s = new CalendarUtil().getWeekFromCalendar(cal) + "\n"
                            + cal.get(Calendar.DAY_OF_MONTH) + "日";//显示在表格里的日期
                    rowTitle.setDateValue(s);
                    rowTitle.setDateString(schedulesInfo.getDay());//重要,表示哪天
                    rowTitles.add(rowTitle);

                } catch (Exception e) {

                }
            }
        } else {
            // Formatting and parsing again with dateFormat keeps the time to the second; only the
            // date part is used later, through dayFormatDay.
            String today = dateFormat.format(new Date());

            Calendar cal = Calendar.getInstance();

            try {
                cal.setTime(dateFormat.parse(today));
                int addDay = 30;
                // cal.add with DATE rolls over month and year ends, so 30 steps always give 30
                // consecutive days.
                for (int i = 0; i < addDay; i++) {
                    String s = new CalendarUtil().getWeekFromCalendar(cal) + "\n"
                            + cal.get(Calendar.DAY_OF_MONTH) + "日";//显示在表格里的日期
                    RowTitle rowTitle = new RowTitle();
                    rowTitle.setDateValue(s);
                    rowTitle.setDateString(dayFormatDay.format(cal.getTime()));//重要,表示哪天
                    rowTitles.add(rowTitle);
                    cal.add(Calendar.DATE, 1);
                }

            } catch (Exception e) {

            }
        }
        this.colNum = rowTitles.size();
    }

    /**
     * Defaults to 08:30–17:00 at the current intervalTime when workRestInfo is null. Slots start
     * at the start time and step by the interval while strictly before the end. For example 08:30,
     * 09:00 … 16:30 gives 17 slots and leaves 17:00 out. It appends to the given list without
     * clearing it, and a parse failure stops with whatever slots were already added.
     */
    public void updateColumnTitle(WorkRestInfo workRestInfo, List<ColTitle> colTitles) {
        String amStartTime = "08:30";
        String pmEndTime = "17:00";
        if (workRestInfo != null) {

            amStartTime = workRestInfo.getAmStartTime();
            pmEndTime = workRestInfo.getPmEndTime();
            intervalTime = workRestInfo.getIntervalTime();
        }

        Calendar cal = Calendar.getInstance();
        Calendar pmEndTimeCal = Calendar.getInstance();


        try {

            Date amStartTimeTime = timeFormat.parse(amStartTime);
            Date pmEndTimeTime = timeFormat.parse(pmEndTime);

            cal.setTime(amStartTimeTime);
            pmEndTimeCal.setTime(pmEndTimeTime);
            // Both calendars come from HH:mm parses on the same base date, so before compares only
            // the time of day.
            while (cal.before(pmEndTimeCal)) {

                ColTitle colTitle = new ColTitle();
                colTitle.setTime(timeFormat.format(cal.getTime()));
                colTitles.add(colTitle);
                colStrings.add(colTitle.getTime());
                cal.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {

        }


        this.rowNum = colTitles.size();
    }


    /**
     * Builds one inner list per day and one cell per slot, and each cell carries its day, its slot
     * and the current doctor id. Null or empty schedules make every cell status 0.
     */
    private List<List<Cell>> genCellData(List<SchedulesInfo> schedulesInfoList, List<RowTitle> rowTitles,
                                         List<ColTitle> colTitles) { //生成内容

        List<List<Cell>> list = new ArrayList<>();
        for (int i = 0; i < rowTitles.size(); i++) {

            List<Cell> colList = new ArrayList<>();
            list.add(colList);
            for (int j = 0; j < colTitles.size(); j++) {
                Cell cell = new Cell();
                RowTitle rowTitle = rowTitles.get(i);
                ColTitle colTitle = colTitles.get(j);
                cell.setDay(rowTitle.getDateString());
                cell.setTime(colTitle.getTime());
                cell.setDoctorId(checkedDoctorId);

                // 状态: 0 可预约, 2 不可预约
                if (schedulesInfoList != null && schedulesInfoList.size() > 0) {


                    // With schedules a cell starts unmatched and ends as status 2 unless an entry
                    // for the same day with hospitalId 1 has the slot inside its period; a later
                    // entry for that day can overwrite an earlier status.
                    boolean isExists = false; //不存在
                    for (SchedulesInfo schedulesInfo : schedulesInfoList) {

                        int hospitalId = schedulesInfo.getHospitalId();

                        try {
                            int compareDay = DateUtils.compareDay(dayFormatDay.parse(rowTitle.getDateString()),
                                    dayFormatDay.parse(schedulesInfo.getDay()));
                            if (compareDay == 0) {
                                if (hospitalId == 1) {
                                    String amPeriodTime = schedulesInfo.getAmPeriodTime();
                                    String pmPeriodTime = schedulesInfo.getPmPeriodTime();
                                    String time = colTitle.getTime();
                                    Date date = timeFormat.parse(time);

                                    String[] split = time.split(":");

                                    int hour = Integer.parseInt(split[0]);
                                    int minute = Integer.parseInt(split[1]);

                                    // Slots up to and including 12:00 use the AM period and later
                                    // slots the PM period, e.g. 12:00 is AM and 12:30 is PM.
                                    if (hour < 12 || (hour == 12 && minute == 0)) {
                                        if (TextUtils.isEmpty(amPeriodTime)) {
                                            isExists = true;
                                            cell.setStatus(2);

                                        } else {
                                            // The period is "start-end". With "08:30-11:30", 08:30
                                            // matches by equality and 11:00 lies inside, while
                                            // 11:30 is excluded as the end and falls back to
                                            // status 2.
                                            String amStartTimeTime = amPeriodTime.split("-")[0];
                                            String amEndTime = amPeriodTime.split("-")[1];

                                            Date startTime = timeFormat.parse(amStartTimeTime);
                                            Date endTime = timeFormat.parse(amEndTime);
                                            if ((date.after(startTime) && date.before(endTime))
                                                    || date.equals(startTime)) {
                                                isExists = true;
                                                cell.setStatus(0);

                                            }
                                        }
                                    } else {
                                        if (TextUtils.isEmpty(pmPeriodTime)) {
                                            isExists = true;
                                            cell.setStatus(2);
                                        } else {
                                            String startTimeStr = pmPeriodTime.split("-")[0];
                                            String endTimeStr = pmPeriodTime.split("-")[1];

                                            Date startTime = timeFormat.parse(startTimeStr);
                                            Date endTime = timeFormat.parse(endTimeStr);
                                            if ((date.after(startTime) && date.before(endTime)) || date.equals
                                                    (startTime)) {
                                                isExists = true;
                                                cell.setStatus(0);

                                            }
                                        }
                                    }

                                } else {
                                    // Entries for this day whose hospitalId is not 1 mark the slot
                                    // 2 without setting isExists, so the check below keeps it at
                                    // 2.
                                    cell.setStatus(2);
                                }
                            }

                        } catch (Exception e) {
                            Log.e("cell", e.toString());
                            hideWaitDialog();
                        }

                    }

                    if (!isExists) {

                        cell.setStatus(2);
                    }


                    colList.add(cell);
                } else {

                    cell.setStatus(0);
                    colList.add(cell);
                }
            }

        }
        return list;
    }

    /**
     * First frees the cells of the booking being changed (status 0, last flag cleared), then marks
     * each occupancy's span. If there is no occupancy list, only the reset happens.
     */
    private void updateCellOccupancy() { // 更新占用数据

        if (!TextUtils.isEmpty(updateBookingId)) {// 先重置正在修改的预约状态
            for (List<Cell> cellList : cells) {
                for (Cell cell : cellList) {
                    if (!(TextUtils.isEmpty(cell.getBookingId()))) {

                        if (cell.getBookingId().equals(updateBookingId)) {

                            cell.setStatus(0);
                            cell.setLast(false);
                        }
                    }
                }
            }

        }

        mOccupancyInfoList = MyEngine.singleton().getAppointMgr().getOccupancyInfoList();
        if (mOccupancyInfoList == null) {
            return;
        }

        for (OccupancyInfo occupancyInfo : mOccupancyInfoList) {

            String occupancyDay = occupancyInfo.getOccupyDay();
            String occupancyStartTime = occupancyInfo.getOccupyStartTime();
            String occupancyEndTime = occupancyInfo.getOccupyEndTime();
            int duration = occupancyInfo.getOccupyDuration();

            // If several days match, the last match wins; -1 means the day is not in the grid.
            int index = -1;
            for (int i = 0; i < rowTitles.size(); i++) {
                if (rowTitles.get(i).getDateString().equals(occupancyDay)) {

                    index = i;
                }

            }

            for (int i = 0; i < colTitles.size(); i++) {

                ColTitle colTitle = colTitles.get(i);
                // Compares only the first five characters, e.g. "09:00:00" becomes "09:00", so
                // only occupancies that start exactly on a slot label are drawn.
                if (colTitle.getTime().equals(occupancyStartTime.substring(0, 5))) {

                    // Integer division: 90 minutes at 30 covers 3 cells, 45 covers 1, and anything
                    // shorter than one interval covers none.
                    int count = duration / intervalTime;// 一共占了多少col
                    for (int j = 0; j < count; j++) {

                        // An occupancy whose day is not in rowTitles (index -1) is skipped, and
                        // a span that runs past the last slot stops there.
                        if (index < 0 || i + j >= cells.get(index).size()) {
                            break;
                        }
                        Cell cell = cells.get(index).get(i + j);
                        cell.setBeginTime(colTitle.getTime());
                        cell.setIntervalTime(duration);
                        cell.setBookingId(occupancyInfo.getId());
                        cell.setStatus(3);// 已被占用
                        // Only the final cell of the span is flagged as last.
                        if (j == count - 1) {
                            cell.setLast(true);
                        }
                    }
                }

            }

        }
    }

    /**
     * Serves both grids through its parameters. An empty grid returns at once. It applies the same
     * reset as updateCellOccupancy, then marks each appointment's span as status 1 if it is the
     * user's own and 3 otherwise, copying the appointment details into every covered cell.
     */
    private void updateCellAppoint(List<MyAppointInfoNew> appointList, List<RowTitle> rowTitles,
                                   List<ColTitle> colTitles, List<List<Cell>> cells) { // 更新预约数据
        if (cells == null || cells.size() == 0) {
            return;
        }

        if (!TextUtils.isEmpty(updateBookingId)) {// 先重置正在修改的预约状态
            for (List<Cell> cellList : cells) {
                for (Cell cell : cellList) {
                    if (!(TextUtils.isEmpty(cell.getBookingId()))) {

                        if (cell.getBookingId().equals(updateBookingId)) {

                            cell.setStatus(0);
                            cell.setLast(false);
                        }
                    }
                }
            }
        }
        if (appointList == null) {
            return;
        }
        for (MyAppointInfoNew myAppointInfoNew : appointList) {
            String day = myAppointInfoNew.getDay();
            String startTime = myAppointInfoNew.getStartTime();
            int appointDuration = myAppointInfoNew.getDuration();
            int index = -1;
            for (int i = 0; i < rowTitles.size(); i++) {
                if (rowTitles.get(i).getDateString().equals(day)) {

                    index = i;
                }

            }

            for (int i = 0; i < colTitles.size(); i++) {

                ColTitle colTitle = colTitles.get(i);
                if (colTitle.getTime().equals(startTime.substring(0, 5))) {

                    int count = appointDuration / intervalTime;// 一共占了多少col

                    // Read once per matched appointment; equals is called on it, so a non-null uid
                    // is needed.
                    String uid = MyEngine.singleton().getUserMgr().getUid();
                    for (int j = 0; j < count; j++) {
                        if (index < 0 || i + j >= cells.get(index).size()) {
                            break;
                        }
                        Cell cell = cells.get(index).get(i + j);
                        cell.setBeginTime(colTitle.getTime());
                        cell.setIntervalTime(appointDuration);
                        cell.setBookingId(myAppointInfoNew.getId());
                        if (uid.equals(myAppointInfoNew.getUserId())) {

                            cell.setStatus(1);// 自己的预约
                        } else {

                            cell.setStatus(3);// 已被占用
                        }
                        cell.setTaskInfo(myAppointInfoNew.getTaskInfo());
                        cell.setDoctorName(myAppointInfoNew.getDoctorName());
                        cell.setDescr(myAppointInfoNew.getDescr());
                        cell.setAppointStatus(myAppointInfoNew.getStatus());
                        cell.setDoctorName(myAppointInfoNew.getDoctorName());
                        UserInfo userInfo = myAppointInfoNew.getUserInfo();
                        if (userInfo != null) {
                            cell.setMemberName(userInfo.getName());
                            cell.setPatientType(userInfo.getType());
                            cell.setPatientUid(userInfo.getUid());
                            cell.setAppointDuration(myAppointInfoNew.getDuration() + "");
                            // The appointment's type is written after the user's type, so the cell
                            // keeps the appointment's type.
                            cell.setPatientType(myAppointInfoNew.getType());
                            cell.setContentInfo(myAppointInfoNew.getDoctorName() + " " + "\n");

                        }

                        // The first cell gets the first flag and every later cell the last flag; a
                        // 3-cell span ends up first, last, last.
                        if (j > 0) {
                            cell.setLast(true);
                        }
                        if (j == 0) {
                            cell.setFirst(true);
                        }
                    }
                }

            }

        }

    }

    /**
     * Id of the booking being changed, set from blockListener and showUpdateWindow; both overlay
     * methods reset its cells to 0 before redrawing, so an old position is freed when the booking
     * moves.
     */
    private String updateBookingId;

    /**
     * size(-1, -2) is MATCH_PARENT by WRAP_CONTENT. While the picker is open the mask shows and
     * the tab arrow points up, and the dismiss listener reverses both. Each call replaces
     * mCustomPopWindow.
     */
    private void showSelectWindow(View anchorView, boolean isCustom) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);
        handleTitleLogic(contentView, isCustom);
        mCustomPopWindow =
                new CustomPopWindow.PopupWindowBuilder(this).setView(contentView).setBgDarkAlpha(0.7f).size(-1, -2).
                        setOnDissmissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Log.e("TAG", "onDismiss");
                                masking.setVisibility(View.GONE);
                                mRbDoctorSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                            }
                        }).
                        setFocusable(true).create().showAsDropDown(anchorView);
        masking.setVisibility(View.VISIBLE);
        mRbDoctorSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);

    }

    /**
     * Bottom sheet for a new booking on the given cell; its dismiss listener repaints selectedView
     * white, so selectedView must already be set, as blockListener does.
     */
    private void showAddAppointPopWindow(View anchorView, final Cell cell) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_create_appointment, null);

        handleLogic(contentView, cell);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)//显示的布局，还可以通过设置一个View
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        selectedView.setBackgroundColor(Color.WHITE);

                    }
                })
                .create().showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Preselects the cell's day and slot, and index 0 when either is not found, the last match
     * winning. durationIndex maps the span to durations: a 60-minute span at interval 30 gives 60
     * / 30 - 1 = 1, the 60 entry.
     */
    private void showUpdateWindow(final Cell cell) {
        String bookingID = cell.getBookingId();
        updateBookingId = bookingID;
        int rowIndex = 0;

        String day = cell.getDay();

        if (!TextUtils.isEmpty(day)) {


            for (int i = 0; i < rowTitles.size(); i++) {

                if (day.equals(rowTitles.get(i).getDateString())) {
                    rowIndex = i;
                }
            }
        }

        int colIndex = 0;
        String beginTime = cell.getBeginTime();
        if (!TextUtils.isEmpty(beginTime)) {
            for (int i = 0; i < colTitles.size(); i++) {
                if (beginTime.equals(colTitles.get(i).getTime())) {
                    colIndex = i;
                }
            }
        }

        int durationIndex = cell.getIntervalTime() / intervalTime - 1;
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String date2 =
                        rowTitles.get(options1).getPickerViewText();
                String time2 =
                        colTitles.get(options2).getPickerViewText();


                int duration2 = durations.get(options3);
                BookingInfo bookingInfo = new BookingInfo();
                bookingInfo.setId(cell.getBookingId());
                bookingInfo.setDoctorId(checkedDoctorId);
                // The picked slot gets ":00" appended, e.g. "09:30" becomes "09:30:00", and dots
                // in the day text become dashes.
                bookingInfo.setBookStartTime(time2 + ":00");
                bookingInfo.setBookDuration(duration2);
                bookingInfo.setBookDay(date2.replace(".", "-"));
                pvOptions.dismiss(); //关闭选择器
                MyEngine.singleton().getAppointMgr().requestBookingUpdate(bookingInfo);
            }
        }).setLayoutRes(R.layout.popwindow_update_appointment, new CustomListener() {

            @Override
            public void customLayout(View v) {

                final TextView confirmTv = (TextView) v.findViewById(R.id.tv_confirm);
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData hands the current wheel positions to onOptionsSelect above,
                        // which sends the update request.
                        pvOptions.returnData();

                    }
                });
                // tv_cancel cancels the booking itself, not just the picker; the reply goes to the
                // API_APPOINT_CANCEL receiver.
                v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.dismiss();
                        showWaitDialog();
                        BookingInfo bookingInfo = new BookingInfo();
                        bookingInfo.setId(cell.getBookingId());
                        MyEngine.singleton().getAppointMgr().requestBookingCancel(bookingInfo);
                    }
                });
                // The wheel listeners set below write their label into this view.
                mTvUpdateAppointTime = (TextView) v.findViewById(R.id.tv_appoint_time);

            }
        }).setBgColor(0x00FFFFFF).setContentTextSize(16).setBackgroundId(0x70000000).setCyclic(false, false, false)
                .setSelectOptions(rowIndex, colIndex, durationIndex).setOutSideCancelable(true)
                //点击窗外是否消失
                .build();


        WheelView wv_option1 = pvOptions.getWheelOptions().getWv_option1();
        WheelView wv_option2 = pvOptions.getWheelOptions().getWv_option2();
        WheelView wv_option3 = pvOptions.getWheelOptions().getWv_option3();

        // Each wheel writes its own picked value and rebuilds the whole label from all three.
        wv_option1.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {

                pickedDay = rowTitles.get(index).getPickerViewText();
                appointTime = getResources().getString(R.string.str_appoint_time) + pickedDay + " "
                        + pickedStartTime + "-" + pickedEndTime;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });

        wv_option2.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                pickedStartTime = colTitles.get(index).getPickerViewText();
                if (!TextUtils.isEmpty(pickedStartTime)) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        Date date = timeFormat.parse(pickedStartTime);
                        calendar.setTime(date);
                        // Until the duration wheel has been moved, pickedDuration is empty.
                        // parseInt then throws, and the end time keeps its previous value.
                        calendar.add(Calendar.MINUTE, Integer.parseInt(pickedDuration));
                        pickedEndTime = timeFormat.format(calendar.getTime());
                    } catch (Exception e) {

                    }

                }
                appointTime = getResources().getString(R.string.str_appoint_time) + pickedDay + " "
                        + pickedStartTime + "-" + pickedEndTime;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });

        wv_option3.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {

                // The end time is the start plus the picked minutes, e.g. 09:00 and 60 gives
                // 10:00; with no start picked yet the end keeps its previous value.
                pickedDuration = durations.get(index) + "";

                if (!TextUtils.isEmpty(pickedStartTime)) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        Date date = timeFormat.parse(pickedStartTime);
                        calendar.setTime(date);
                        calendar.add(Calendar.MINUTE, Integer.parseInt(pickedDuration));
                        pickedEndTime = timeFormat.format(calendar.getTime());
                    } catch (Exception e) {

                    }

                }

                appointTime = getResources().getString(R.string.str_appoint_time) + pickedDay + " "
                        + pickedStartTime + "-" + pickedEndTime;
                mTvUpdateAppointTime.setText(appointTime);


            }
        });


        // The three wheels list rowTitles, colTitles and durations; their indexes are what
        // onOptionsSelect reads back.
        pvOptions.setNPicker(rowTitles, colTitles, durations);
        pvOptions.show();

    }

    /**
     * Fills the picker with mDepDoctorItems on a 5-column grid; isCustom hides the bottom view.
     */
    private void handleTitleLogic(View contentView, boolean isCustom) {
        RecyclerView rvSelect = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        View popBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (isCustom) {
            popBottom.setVisibility(View.GONE);
        } else {
            popBottom.setVisibility(View.VISIBLE);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 科室标题占满一行
                if (mDepDoctorItems.get(position).type == 0) {
                    return 5;
                }
                return 1;
            }
        });
        rvSelect.setLayoutManager(layoutManager);
        TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
        adapter.setOnItemClickListener(this);
        rvSelect.setAdapter(adapter);
    }


    /**
     * Given to CustomAdapter as its click listener; the clicked view's tag holds its Cell.
     */
    private View.OnClickListener blockListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (buttonPosition == 1) { // 如果显示自己的，不能点击
                selectedView = view;
                Cell cellData = (Cell) view.getTag();
                if (cellData == null) {
                    return;
                }

                // 状态: 0 可预约, 1 自己的预约, 3 已被其他用户预约
                if (cellData.getStatus() == 0) {// 可预约

                    Intent intent = new Intent(TableActivity.this, AddBookingActivity.class);
                    intent.putExtra("member_appoint", true);
                    intent.putExtra("key_cell_data", cellData);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    intent.putExtra("list", colStrings);
                    startActivity(intent);


                } else if (cellData.getStatus() == 1) { // 可修改

                    Intent intent = new Intent(TableActivity.this, AddBookingActivity.class);
                    intent.putExtra("member_appoint", true);
                    intent.putExtra("key_update_appoint", true);
                    intent.putExtra("key_cell_data", cellData);
                    intent.putExtra("key_doctor_id", checkedDoctorId);
                    intent.putExtra("list", colStrings);
                    // Remembered before launching, so the next appointment reply resets this
                    // booking's old cells.
                    updateBookingId = cellData.getBookingId();

                    startActivity(intent);
                } else if (cellData.getStatus() == 3) {

                    Constant.showTipInfo(TableActivity.this, "此时间段已被其他用户预约！");

                } else {

                    Constant.showTipInfo(TableActivity.this, "此时间段无法预约！");
                }
            }

        }
    };

    /**
     * Closes the picker and takes the doctor from the picked row; a department row carries an
     * empty id and passes it on as is. The schedule reply then rebuilds the doctor grid.
     */
    @Override
    public void onTitleItemClick(int position) {
        if (mDepDoctorItems != null && mDepDoctorItems.size() > 0) {
            mCustomPopWindow.dissmiss();
            masking.setVisibility(View.GONE);
            checkedDoctorId = mDepDoctorItems.get(position).doctorId;
            checkedDoctorName = mDepDoctorItems.get(position).value;
            updateTitle();
            MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
            showWaitDialog();
        }
    }

    /**
     * Offers three start times, the cell's slot and the next two (09:00 at 30 gives 09:00, 09:30,
     * 10:00), and three durations: 30min, 60min and 90min.
     */
    private void handleLogic(View contentView, final Cell cell) {
        final RadioGroup mRgBeginTime = (RadioGroup) contentView.findViewById(R.id.rg_begintime);
        final RadioButton rb11 = (RadioButton) contentView.findViewById(R.id.rb_11);
        final RadioButton rb12 = (RadioButton) contentView.findViewById(R.id.rb_12);
        final RadioButton rb13 = (RadioButton) contentView.findViewById(R.id.rb_13);

        final RadioGroup mRgDuration = (RadioGroup) contentView.findViewById(R.id.rg_duration);
        final RadioButton rb21 = (RadioButton) contentView.findViewById(R.id.rb_21);
        final RadioButton rb22 = (RadioButton) contentView.findViewById(R.id.rb_22);
        final RadioButton rb23 = (RadioButton) contentView.findViewById(R.id.rb_23);
        final TextView mTvAppointTime = (TextView) contentView.findViewById(R.id.tv_appoint_time);

        String time2 = cell.getTime();

        try {

            Date date = timeFormat.parse(time2);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            rb11.setText(timeFormat.format(cal.getTime()));
            cal.add(Calendar.MINUTE, intervalTime);
            rb12.setText(timeFormat.format(cal.getTime()));
            cal.add(Calendar.MINUTE, intervalTime);
            rb13.setText(timeFormat.format(cal.getTime()));

            rb21.setText(intervalTime + "min");
            rb22.setText(2 * intervalTime + "min");
            rb23.setText(3 * intervalTime + "min");


        } catch (Exception e) {

        }
        // The label is filled once now and again on every change in either group.
        refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
        mRgBeginTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });
        mRgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is dismissed before the buttons are read; the inflated views stay
                // readable.
                if (mCustomPopWindow != null) {
                    selectedView.setBackgroundColor(Color.WHITE);
                    mCustomPopWindow.dissmiss();
                }
                if (v.getId() == R.id.tv_confirm) {
                    int checkedRadioButtonId = mRgBeginTime.getCheckedRadioButtonId();
                    String beginTime = ((RadioButton) contentView.findViewById(checkedRadioButtonId)).getText()
                            .toString();
                    int checkedRadioButtonId2 = mRgDuration.getCheckedRadioButtonId();
                    String duration = ((RadioButton) contentView.findViewById(checkedRadioButtonId2)).getText()
                            .toString();
                    // "60min" becomes "60" before parseInt.
                    duration = duration.replaceAll("min", "");

                    BookingInfo bookingInfo = new BookingInfo();

                    bookingInfo.setBookDay(cell.getDay());
                    bookingInfo.setBookStartTime(beginTime + ":00");
                    bookingInfo.setBookDuration(Integer.parseInt(duration));
                    bookingInfo.setDoctorId(cell.getDoctorId());

                    // The reply arrives at the API_APPOINT_ADD receiver, which refreshes the
                    // grids.
                    MyEngine.singleton().getAppointMgr().requestBookingAdd(bookingInfo);

                }
            }
        };
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(listener);
    }

    /**
     * groups[0] gives the start and groups[1] the duration; 09:30 with "60min" gives
     * "预约时间：09:30-10:30". If either group has no checked button or a parse fails, the label is set
     * empty.
     */
    private void refreshAppointTime(View contentView, TextView mTvAppointTime, RadioGroup... groups) {

        String appointTime = "";
        try {

            int checkedRadioButtonId = groups[0].getCheckedRadioButtonId();
            String beginTime = ((RadioButton) contentView.findViewById(checkedRadioButtonId)).getText()
                    .toString();

            int checkedRadioButtonId2 = groups[1].getCheckedRadioButtonId();
            String duration = ((RadioButton) contentView.findViewById(checkedRadioButtonId2)).getText()
                    .toString();
            duration = duration.replaceAll("min", "");

            Calendar calendar = Calendar.getInstance();
            Date date = timeFormat.parse(beginTime);
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, Integer.parseInt(duration));
            String endTime = timeFormat.format(calendar.getTime());
            appointTime = "预约时间：" + beginTime + "-" + endTime;
        } catch (Exception e) {

            Log.e("refreshAppoint", e.toString());
        }

        mTvAppointTime.setText(appointTime);

    }

    private void requestData() {
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
        durations = new ArrayList<>();
        // Built from intervalTime as it stands when onCreate runs; a later work/rest reply that
        // changes intervalTime does not rebuild this list.
        for (int i = 1; i <= 3; i++) {
            durations.add(intervalTime * i);
        }

    }

}
