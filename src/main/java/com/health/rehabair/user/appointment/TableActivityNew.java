/*
 * Shows a booking grid of days by time slots, either for a chosen doctor or for the signed-in
 * user's own schedule, and lets the user add, move or cancel bookings on it. Work is driven by
 * engine messages. On start it requests the department list and the configured doctor's schedule.
 * Each reply handler reads results from the engine managers, rebuilds shared state (rowTitles
 * holds the days; colTitles or colTitlesMe hold the slots; cells or cellsMe hold the grid as
 * [day][slot]) and often sends the next request, so one doctor choice runs from schedule to
 * nearest-doctor data. Grids reach the ExcelPanel adapter through updateData, which also closes
 * the wait dialog, while taps on cells are routed by cell status and an overlay of AppointView
 * children follows panel moves. Both tabs share rowTitles, so the own grid is rebuilt whenever the
 * doctor's days change.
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
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.CalendarUtil;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.AppointViewAll;
import com.health.client.common.view.TitleBar;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.user.R;
import com.health.rehabair.user.appointment.adapter.CustomAdapter;
import com.health.rehabair.user.appointment.adapter.TitleAdapter;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.item.DeptDoctorItem;
import com.health.rehabair.user.utils.Constant;
import com.health.client.common.view.AppointView;
import com.health.rehabair.user.view.excelpanel.ExcelPanel;
import com.jalvofen.health.core.domain.booking.BookingInfo;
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
import java.util.List;

/**
 * Activity holding both grids; it also receives item clicks from the doctor picker, panel move
 * events and click or long-click callbacks from the overlay views.
 */
@Deprecated
public class TableActivityNew extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener, ExcelPanel.OnMoveListener, AppointView.OnViewClickListener, AppointView.OnViewLongClickListener {

    /**
     * Holds whichever popup was built last, either the doctor picker from showSelectWindow or the
     * add-booking sheet from showAddAppointPopWindow; the title and tab clicks check it before
     * toggling.
     */
    private CustomPopWindow mCustomPopWindow;

    private ExcelPanel excelPanel;
    private CustomAdapter adapter;
    /**
     * colNum holds the day count set by updateRowTitle, rowNum the slot count set by the most
     * recent updateColumnTitle call.
     */
    private int colNum, rowNum;
    /**
     * Minutes per time slot. It starts at 15 and every updateColumnTitle call with a WorkRestInfo
     * overwrites it, so it matches whichever grid was built last; cell spans, popup choices and
     * the duration preset divide or multiply by it.
     */
    private int intervalTime = 15;
    /**
     * Slots of the selected doctor's grid; the second index of cells is a position in this list.
     */
    private ArrayList<ColTitle> colTitles;

    /**
     * Days shared by both tabs: one per parsable schedule day of the doctor, or 30 days from today
     * when the own schedule is built first.
     */
    private List<RowTitle> rowTitles;
    /**
     * Plain slot strings of the grid built last, passed to AddBookingActivity under the "list"
     * extra; reset right before each updateColumnTitle call, which only appends.
     */
    private ArrayList<String> colStrings;
    /**
     * Doctor grid as cells.get(day).get(slot). blockListener reads status 0 as free, 1 as the
     * user's own booking, 3 as taken by someone else, and any other value, such as 2, as not
     * bookable.
     */
    private List<List<Cell>> cells;


    /**
     * Flat list for the doctor picker: a type 0 entry per department, followed by type 1 entries
     * for that department's doctors.
     */
    private List<DeptDoctorItem> mDepDoctorItems;

    /**
     * Duration choices in minutes for the update picker's third wheel, in the order one, two and
     * three slots.
     */
    private List<Integer> durations;
    private List<BookingInfo> mBookingInfoList;

    private SimpleDateFormat dateFormat;
    /**
     * Key format for days; row title keys, schedule days and booking days are all compared as
     * yyyy-MM-dd text.
     */
    private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat;

    TextView mTvUpdateAppointTime;
    String appointTime = "";
    /**
     * Wheel choices of the update picker, kept between wheel callbacks so each callback can
     * rebuild the preview from all three; they start empty.
     */
    String pickedDay = "";
    String pickedStartTime = "";
    String pickedDuration = "";
    String pickedEndTime = "";

    /**
     * Doctor whose schedule and nearest data are requested, and whose id new cells carry; taken
     * from the configured doctor at start and replaced by picker clicks.
     */
    private String checkedDoctorId, checkedDoctorName;

    /**
     * Cell view last tapped on the doctor tab; the add-booking sheet paints it white again when it
     * closes.
     */
    private View selectedView;
    /**
     * Dimming overlay shown while the doctor picker is open and hidden on dismiss or on a picker
     * item click.
     */
    private View masking;
    private UserInfo mUserInfo;

    private List<SchedulesInfo> mSchedulesInfoList;
    private WorkRestInfo mWorkRestInfo;

    private List<SchedulesInfo> mMySchedulesInfoList;
    private WorkRestInfo mMyWorkRestInfo;

    private OptionsPickerView pvOptions;
    private RadioGroup mTab;
    private RadioButton mRbDoctorSchedule, mRbMySchedule;

    /**
     * Tab whose grid should be drawn: 1 for the doctor grid, 2 for the own grid. Reply handlers
     * check it before calling updateData, and blockListener reacts only on 1.
     */
    private int buttonPosition;
    private List<ColTitle> colTitlesMe;
    private int rowNumMe;
    /**
     * Booking being edited. Before fresh occupancies or bookings are painted, cells carrying this
     * id are set back to free, so a moved booking leaves no trace at its old slots. It is set when
     * an own booking is tapped or the update picker opens, and it keeps its value until another
     * booking replaces it.
     */
    private String updateBookingId;
    /**
     * Own grid built from the own work-rest slots over rowTitles; null until that reply arrives,
     * and set to null again whenever the doctor's days change.
     */
    private List<List<Cell>> cellsMe;
    private List<OccupancyInfo> mOccupancyInfoList;
    /**
     * Set by the tab listener when it switches to the doctor tab, so the click that caused the
     * switch does not also toggle the doctor picker; the click listener then clears it.
     */
    private boolean isChange;
    /**
     * Overlay container with one AppointView per MyAppointInfo, laid over the panel.
     */
    private AppointViewAll mRlAppoint;
    private List<String> doctorList;
    private List<BookingInfo> mMyBookingInfoList;
    private LayoutInflater mLayoutInflater;
    private List<MyAppointInfo> mAppointInfoList;
    private RecyclerView mRvBottom;
    private AppointView mViewAppoint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_layout);
        initViews();
        requestData();
    }

    /**
     * Wires the title bar, panel adapter and tabs, then starts loading by showing the wait dialog
     * and requesting the configured doctor's schedule. A user of type 1 is moved straight to the
     * own tab.
     */
    private void initViews() {
        initTitle("预约");
        mTitleBar.setTitleImg(0, 0, R.mipmap.ic_titlebar_open, 0, Utils.dp2px(1, this));
        mTitleBar.setOnClickTitleListener(new TitleBar.OnClickTitleListener() {
            @Override
            public void onClickTitle(View v) {
                // The title only toggles a popup that already exists, so a title tap does nothing
                // before the first showSelectWindow call.
                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    } else {
                        showSelectWindow(v, true);
                    }
                }
            }
        });
        masking = findViewById(R.id.masking);
        excelPanel = (ExcelPanel) findViewById(R.id.content_container);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");

        // The adapter receives blockListener, so every cell tap goes through the status dispatch
        // in that listener.
        adapter = new CustomAdapter(TableActivityNew.this, blockListener);
        adapter.disableHeader();
        adapter.disableFooter();
        excelPanel.setAdapter(adapter);
        excelPanel.setOnMoveListener(this);

        rowTitles = new ArrayList<>();
        colTitles = new ArrayList<>();
        // Empty means no booking is being edited, so the clearing passes in updateCellOccupancy
        // and updateCellAppoint are skipped.
        updateBookingId = "";

        appointTime = getString(R.string.str_appoint_time);
        mTab = (RadioGroup) findViewById(R.id.tab);
        mRbDoctorSchedule = (RadioButton) findViewById(R.id.btn1);
        mRbMySchedule = (RadioButton) findViewById(R.id.btn2);
        // The doctor tab is checked before the change listener is attached, so this setChecked
        // sends no request.
        buttonPosition = 1;
        mRbDoctorSchedule.setChecked(true);
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reset to 1 first, so any id other than btn2 leaves the doctor tab active.
                buttonPosition = 1;
                if (i == R.id.btn1) {
                    mRbDoctorSchedule.setTextColor(0xFFFFFFFF);
                    mRbDoctorSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                    mRbMySchedule.setTextColor(getResources().getColor(R.color.main_bg));
                    // Switching back redraws the doctor grid only if one was built; an empty grid
                    // leaves the panel as it is.
                    if (cells != null && cells.size() > 0) {
                        updateData(rowTitles, colTitles, cells);
                    }
                    isChange = true;
                } else if (i == R.id.btn2) {
                    buttonPosition = 2;
                    mRbDoctorSchedule.setTextColor(getResources().getColor(R.color.main_bg));
                    mRbMySchedule.setTextColor(0xFFFFFFFF);
                    // The own grid is fetched once and then reused; a null or empty cellsMe starts
                    // the work-rest request, and that reply builds the grid.
                    if (cellsMe != null && cellsMe.size() > 0) {
                        updateData(rowTitles, colTitlesMe, cellsMe);
                    } else {
                        MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
                    }
                }
            }
        });
        // A RadioButton delivers its check change before its click listener. When this click
        // switched tabs, isChange is already true, so it is only cleared. A click on the tab that
        // was already selected opens the doctor picker, or closes it when it is showing.
        mRbDoctorSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                isChange = false;
            }
        });
        showWaitDialog();

        // Without a configured doctor nothing is requested here, checkedDoctorId stays null and
        // the doctor grid stays empty until a picker item is clicked.
        DoctorInfo mDoctorInfo = MyEngine.singleton().getConfig().getDoctorInfo();
        if (mDoctorInfo != null) {
            checkedDoctorId = mDoctorInfo.getDoctorId();
            checkedDoctorName = mDoctorInfo.getName();
            MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
            updateTitle();
        }
        mUserInfo = MyEngine.singleton().getConfig().getUserInfo();
        // Users of type 1 see only their own schedule. The change listener is already attached, so
        // checking mRbMySchedule here runs it and requests the own schedule.
        if (mUserInfo != null && mUserInfo.getType() == 1) {
            mRbDoctorSchedule.setVisibility(View.GONE);
            buttonPosition = 2;
            mRbMySchedule.setChecked(true);
            mRbMySchedule.setTextSize(16);
            mRbMySchedule.setBackgroundColor(Color.WHITE);
            mRbMySchedule.setTextColor(Color.parseColor("#333333"));
        }
        // onMove and updateAppointViews use this container; onMove ignores moves while it is still
        // null.
        mRlAppoint = (AppointViewAll) findViewById(R.id.rl_appoint);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/dept/group/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Only the picker list is rebuilt here; the wait dialog is left for the
                    // schedule path to close.
                    updateDoctorList();
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivityNew.this, msg);
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/schedule/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Both values come from the doctor manager after the reply; if either is
                    // missing or there are no days, the doctor has no schedule.
                    mWorkRestInfo = MyEngine.singleton().getDoctorMgr().getWorkRestInfo();
                    mSchedulesInfoList = MyEngine.singleton().getDoctorMgr().getSchedulesInfoList();
                    // Without work hours or schedule days there is nothing to draw, and the
                    // previous doctor's grid is cleared.
                    if (mWorkRestInfo == null || mSchedulesInfoList == null || mSchedulesInfoList.size() == 0) {
                        cells = new ArrayList<>();
                        if (buttonPosition == 1) {
                            updateData(rowTitles, colTitles, cells);
                        }
                        // The chain stops here, since no nearest-doctor request is sent, so the
                        // dialog is closed directly.
                        hideWaitDialog();
                        return;
                    }
                    // rowTitles is replaced before any grid is built, because genCellData and the
                    // own grid both read it.
                    updateRowTitle(mSchedulesInfoList);
                    // The own grid follows rowTitles, so it is built again for the new days.
                    cellsMe = null;
                    // On the own tab the own grid is requested again so it matches the new days;
                    // that reply draws it.
                    if (buttonPosition == 2) {
                        MyEngine.singleton().getDoctorMgr().requestMyDoctorSchedulesShow();
                    }
                    // colStrings is reset here because updateColumnTitle only appends to it.
                    colTitles = new ArrayList<>();
                    colStrings = new ArrayList<>();
                    updateColumnTitle(mWorkRestInfo, colTitles);
                    // The new cells are only free or not bookable, based on the schedule periods;
                    // taken blocks are laid on later by updateCellOccupancy.
                    cells = genCellData(mSchedulesInfoList, rowTitles, colTitles);
                    Log.e("-----------", "-----11111");
                    // Drawn only on the doctor tab, so the own tab keeps its grid on screen.
                    if (buttonPosition == 1) {
                        updateData(rowTitles, colTitles, cells);
                    }
                    Log.e("-----------", "-----22222");
                    // Follow-up request for the selected doctor's nearest data. On the doctor tab,
                    // updateData above has already closed the wait dialog.
                    MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivityNew.this, msg);
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/occupancy/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    try {
                        // Failures here are logged and end the wait dialog without a redraw.
                        updateCellOccupancy();
                        // On the doctor tab the painted cells are pushed to the panel. On the own
                        // tab the doctor grid is only updated in memory, so the dialog is closed
                        // directly.
                        if (buttonPosition == 1) {
                            updateData(rowTitles, colTitles, cells);
                        } else {
                            hideWaitDialog();
                        }
                    } catch (Exception e) {
                        Log.e("request_occupancy", e.toString());
                        hideWaitDialog();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivityNew.this, msg);
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/booking/doctor/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    try {
                        // The list feeds the overlay views. updateAppointViews throws when the
                        // list has entries but rowTitles or colTitles is empty, and the catch
                        // turns that into a log line.
                        mAppointInfoList = MyEngine.singleton().getAppointMgr().getAppointInfoList();
                        updateAppointViews();
                        hideWaitDialog();
                    } catch (Exception e) {
                        Log.e("request_booking", e.toString());
                        hideWaitDialog();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivityNew.this, msg);
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/booking/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // After a successful add, the doctor's data is fetched again, and the own
                    // bookings too once the own grid exists, so both grids can show the new
                    // booking.
                    MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    if (cellsMe != null && cellsMe.size() > 0) {
                        MyEngine.singleton().getAppointMgr().requestBookingUserNearestShow();
                    }
                } else if (isMsgError(msg)) {
                    String error_code = msg.getData().getString("error_code", null);
                    // That one error code gets its own tip; any other error goes to the generic
                    // error display.
                    if ("E00002".equals(error_code)) {
                        Constant.showTipInfo(TableActivityNew.this, "这个时间段不可预约");
                    } else {
                        Constant.showError(TableActivityNew.this, msg);
                    }
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/booking/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Same refresh as after an add. updateBookingId still names the moved booking,
                    // so the repaint clears its old cells.
                    MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    if (cellsMe != null && cellsMe.size() > 0) {
                        MyEngine.singleton().getAppointMgr().requestBookingUserNearestShow();
                    }
                } else if (isMsgError(msg)) {
                    String error_code = msg.getData().getString("error_code", null);
                    if ("E00002".equals(error_code)) {
                        Constant.showTipInfo(TableActivityNew.this, "这个时间段不可操作");
                    } else {
                        Constant.showError(TableActivityNew.this, msg);
                    }
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/booking/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Cancel always refreshes both; while cellsMe is null, updateCellAppoint
                    // returns without changes.
                    MyEngine.singleton().getAppointMgr().requestNearestDoctor(checkedDoctorId);
                    MyEngine.singleton().getAppointMgr().requestBookingUserNearestShow();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(TableActivityNew.this, msg);
                }
            }
        });
        registerMsgReceiver("/schedule/work/rest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    mMyWorkRestInfo = MyEngine.singleton().getDoctorMgr().getMyWorkRestInfo();
                    // Without work-rest data the own grid is not built, and the panel keeps what
                    // it shows.
                    if (mMyWorkRestInfo == null) {
                        hideWaitDialog();
                        return;
                    }
                    // When no doctor schedule has produced days yet, the own grid falls back to 30
                    // days from today.
                    if (rowTitles == null || rowTitles.size() == 0) {
                        updateRowTitle(null);
                    }
                    colTitlesMe = new ArrayList<>();
                    colStrings = new ArrayList<>();
                    updateColumnTitle(mMyWorkRestInfo, colTitlesMe);
                    // Passing null schedules makes every own cell free (status 0); the user's
                    // bookings are painted by the next reply.
                    cellsMe = genCellData(null, rowTitles, colTitlesMe);
                    // Drawn without a tab check; in this class the request for this reply is sent
                    // only from the own tab or while it is active.
                    updateData(rowTitles, colTitlesMe, cellsMe);
                    MyEngine.singleton().getAppointMgr().requestBookingUserNearestShow();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(TableActivityNew.this, msg);
                }
            }
        });
        registerMsgReceiver("/booking/user/nearest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Closed before the result is checked, so both success and error end the dialog.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    mMyBookingInfoList = MyEngine.singleton().getAppointMgr().getMyNearestBookingList();
                    // The user's bookings are painted onto the own grid; the redraw checks the
                    // radio group itself rather than buttonPosition.
                    updateCellAppoint(mMyBookingInfoList, rowTitles, colTitlesMe, cellsMe);
                    if (mTab.getCheckedRadioButtonId() == R.id.btn2) {
                        updateData(rowTitles, colTitlesMe, cellsMe);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(TableActivityNew.this, msg);
                }
            }
        });
    }

    //整理科室及其下的doctor列表
    private void updateDoctorList() {
        // The list is rebuilt from scratch, so a missing or empty department list leaves the
        // picker with no entries rather than stale ones. Null departments and null doctors are
        // skipped. For example, department A with doctors X and Y and department B with none give
        // A(0), X(1), Y(1), B(0).
        List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
        mDepDoctorItems = new ArrayList<>();
        if (deptInfoList == null || deptInfoList.size() == 0)
            return;
        for (int i = 0; i < deptInfoList.size(); i++) {
            DeptInfo deptInfo = deptInfoList.get(i);
            if (deptInfo != null) {
                //科室
                mDepDoctorItems.add(new DeptDoctorItem(deptInfo.getName(), "", 0));
                if (deptInfo.getDoctotList() != null && deptInfo.getDoctotList().size() > 0) {
                    for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {
                        DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
                        if (doctorInfo != null) {
                            mDepDoctorItems.add(new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the three lists to the panel adapter as one set. An adapter failure is only logged,
     * and the wait dialog is closed either way, which is why most reply paths end here.
     */
    private void updateData(List<RowTitle> rowTitles, List<ColTitle> colTitles, List<List<Cell>> cells) {
        try {
            adapter.setAllData(colTitles, rowTitles, cells);
        } catch (Exception e) {
            Log.e("updateDateFail---", e.toString());
        }
        hideWaitDialog();
    }


    /**
     * 更新顶部label
     */
    private void updateTitle() {
        // The doctor tab's label carries the selected doctor's name; it is refreshed on start and
        // after each picker choice.
        mRbDoctorSchedule.setText("预约" + checkedDoctorName);
    }

    /**
     * 生成topbar日期数据。并设置列数
     */
    private void updateRowTitle(List<SchedulesInfo> mSchedulesInfoList) {
        // rowTitles is given a new list rather than cleared, so grids built from the old days keep
        // their own references. Each title holds a display value (weekday, a line break, then the
        // day of the month) and the yyyy-MM-dd key used for every day match. A schedule day that
        // fails to parse is dropped without notice, so the day count can be smaller than the
        // schedule list.
        rowTitles = new ArrayList<>();
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        if (mSchedulesInfoList != null) {
            for (SchedulesInfo schedulesInfo : mSchedulesInfoList) {
                try {
                    RowTitle rowTitle = new RowTitle();
                    Date date = dayFormatDay.parse(schedulesInfo.getDay());
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(date);
                    String weekOfDate = new CalendarUtil().getWeekFromCalendar(mCalendar);
                    rowTitle.setDateValue(weekOfDate + "\n" + mCalendar.get(Calendar.DATE) + "日");
                    rowTitle.setDateString(schedulesInfo.getDay());
                    rowTitles.add(rowTitle);
                } catch (Exception e) {
                }
            }
        } else {
            //默认30天
            String day = dateFormat.format(new Date());
            Calendar mCalendar = Calendar.getInstance();
            try {
                mCalendar.setTime(dateFormat.parse(day));
                for (int i = 0; i < 30; i++) {
                    String weekOfDate = new CalendarUtil().getWeekFromCalendar(mCalendar);
                    String mTime = weekOfDate + "\n" + mCalendar.get(Calendar.DATE) + "日";
                    RowTitle rowTitle = new RowTitle();
                    rowTitle.setDateValue(mTime);
                    rowTitle.setDateString(dayFormatDay.format(mCalendar.getTime()));
                    rowTitles.add(rowTitle);
                    mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            } catch (Exception e) {
            }
        }
        // colNum counts the days just built.
        colNum = rowTitles.size();
    }

    /**
     * 添加最左侧栏的数据，并设置行数
     */
    public void updateColumnTitle(WorkRestInfo workRestInfo, List<ColTitle> colTitleList) {
        // Builds slot titles from the morning start up to, but not including, the afternoon end,
        // one interval apart; with the defaults and a 15-minute interval, 08:30 to 17:00 gives 34
        // slots, 08:30 through 16:45. A WorkRestInfo also replaces the shared intervalTime field.
        // An end at or before the start yields no slots, and a parse failure keeps the slots added
        // so far.
        String am_start_time = "08:30";
        String pm_end_time = "17:00";
        if (workRestInfo != null) {
            am_start_time = workRestInfo.getAmStartTime();
            pm_end_time = workRestInfo.getPmEndTime();
            intervalTime = workRestInfo.getIntervalTime();
        }

        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            Date beginTime = timeFormat.parse(am_start_time);
            Date endTime = timeFormat.parse(pm_end_time);
            begin.setTime(beginTime);
            end.setTime(endTime);
            while (begin.before(end)) {
                ColTitle colTitle = new ColTitle();
                colTitle.setTime(timeFormat.format(begin.getTime()));
                colTitleList.add(colTitle);
                colStrings.add(colTitle.getTime());
                begin.add(Calendar.MINUTE, intervalTime);
            }
        } catch (Exception e) {
        }
        // rowNum follows the list just filled, which is colTitles or colTitlesMe depending on the
        // caller.
        rowNum = colTitleList.size();
    }

    /**
     * 生成表格数据
     */
    private List<List<Cell>> genCellData(List<SchedulesInfo> schedulesInfo, List<RowTitle> rowTitleList, List<ColTitle> colTitleList) {
        // Builds one list per day and one Cell per slot, each holding its day key, slot time and
        // checkedDoctorId. With no schedules every cell is free (status 0). Otherwise a cell is
        // free only when a same-day schedule's period covers the slot, from its start inclusive to
        // its end exclusive. A slot whose half of the day has empty period text, or that no
        // schedule covers, gets status 2.
        List<List<Cell>> cellList = new ArrayList<List<Cell>>();
        for (int i = 0; i < rowTitleList.size(); i++) {
            List<Cell> templist = new ArrayList<Cell>();
            cellList.add(templist);
            for (int j = 0; j < colTitleList.size(); j++) {
                Cell cellData = new Cell();
                RowTitle rowTitle = rowTitleList.get(i);
                ColTitle colTitle = colTitleList.get(j);
                cellData.setDay(rowTitle.getDateString());
                cellData.setTime(colTitle.getTime());
                cellData.setDoctorId(checkedDoctorId);
                boolean containCell = false;
                if (schedulesInfo != null && schedulesInfo.size() > 0) {
                    for (SchedulesInfo schedule : schedulesInfo) {
                        try {
                            // Both keys are parsed and compared by day; 0 means the same day. When
                            // several schedules share a day, each one that covers or blanks the
                            // slot sets the status again, so the last such schedule decides.
                            int sign = DateUtils.compareDay(dayFormatDay.parse(rowTitle.getDateString()), dayFormatDay.parse(schedule.getDay()));
                            if (sign == 0) {
                                String amPeriodTime = schedule.getAmPeriodTime();
                                String pmPeriodTime = schedule.getPmPeriodTime();
                                String colDataTime = colTitle.getTime();
                                Date colDate = timeFormat.parse(colDataTime);
                                String[] colColonStr = colTitle.getTime().split(":");
                                int hour = Integer.parseInt(colColonStr[0]);
                                int minute = Integer.parseInt(colColonStr[1]);
                                // Slots up to and including 12:00 are checked against
                                // amPeriodTime, later ones against pmPeriodTime. Example with
                                // amPeriodTime 08:30-11:30: 08:30 and 11:15 are free, while 11:30
                                // and 12:00 are not.
                                if (hour < 12 || (hour == 12 && minute == 0)) {
                                    if (!TextUtils.isEmpty(amPeriodTime)) {
                                        // Period text is split at "-" into a start and an end in
                                        // HH:mm; text without a dash makes the [1] lookup throw,
                                        // and the catch below logs it.
                                        String startAMTime = amPeriodTime.split("-")[0];
                                        String endAMTime = amPeriodTime.split("-")[1];
                                        Date startDate = timeFormat.parse(startAMTime);
                                        Date endDate = timeFormat.parse(endAMTime);
                                        if ((colDate.after(startDate) && colDate.before(endDate)) || colDate.equals(startDate)) {
                                            cellData.setStatus(0);
                                            containCell = true;
                                        }
                                    } else {
                                        // An empty period marks the whole half of the day as not
                                        // bookable.
                                        cellData.setStatus(2);
                                        containCell = true;
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(pmPeriodTime)) {
                                        String startPMTime = pmPeriodTime.split("-")[0];
                                        String endPMTime = pmPeriodTime.split("-")[1];
                                        Date startDate = timeFormat.parse(startPMTime);
                                        Date endDate = timeFormat.parse(endPMTime);
                                        if ((colDate.after(startDate) && colDate.before(endDate)) || colDate.equals(startDate)) {
                                            cellData.setStatus(0);
                                            containCell = true;
                                        }
                                    } else {
                                        cellData.setStatus(2);
                                        containCell = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure for one schedule is logged and closes the wait dialog, but
                            // the loop goes on and the cell is still added.
                            Log.e("cell", e.toString());
                            hideWaitDialog();
                        }
                    }
                    // A slot no schedule covers, including any slot on a day missing from the
                    // schedule list, is not bookable.
                    if (!containCell) {
                        cellData.setStatus(2);
                    }
                    templist.add(cellData);
                } else {
                    cellData.setStatus(0);
                    templist.add(cellData);
                }
            }
        }
        return cellList;
    }

    /**
     * Paints the appointment manager's occupancy list onto the doctor grid (cells, rowTitles,
     * colTitles) as taken blocks. It needs cells to be built; the reply handler catches the
     * failure otherwise.
     */
    private void updateCellOccupancy() {
        //清除数据
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cellList : cells) {
                for (Cell cell : cellList) {
                    if (!TextUtils.isEmpty(cell.getBookingId()) && cell.getBookingId().equals(updateBookingId)) {
                        cell.setStatus(0);
                        cell.setLast(false);
                    }
                }
            }
        }
        mOccupancyInfoList = MyEngine.singleton().getAppointMgr().getOccupancyInfoList();
        if (mOccupancyInfoList == null)
            return;
        for (OccupancyInfo occupancyInfo : mOccupancyInfoList) {
            String day = occupancyInfo.getOccupyDay();
            String begintime = occupancyInfo.getOccupyStartTime();
            String endTime = occupancyInfo.getOccupyEndTime();
            // This local shadows the field; the field still supplies the slot length below.
            int intervalTime = occupancyInfo.getOccupyDuration();
            // The last matching day wins. An occupancy whose day is not among rowTitles is
            // skipped.
            int row = -1;
            for (int i = 0; i < rowTitles.size(); i++) {
                if (rowTitles.get(i).getDateString().equals(day)) {
                    row = i;
                }
            }
            if (row == -1) {
                continue;
            }
            for (int i = 0; i < colTitles.size(); i++) {
                ColTitle colTitle = colTitles.get(i);
                // Only the HH:mm part of the start is matched against the slot titles, so 09:00:00
                // lands in slot 09:00; a start that falls between slots matches none and is not
                // shown.
                if (colTitle.getTime().equals(begintime.substring(0, 5))) {
                    // Cells covered = duration / slot length, rounded down: 45 minutes over
                    // 15-minute slots gives 3 cells, 40 minutes gives 2, and less than one slot
                    // gives none.
                    int cellLen = intervalTime / this.intervalTime;
                    // A span running past the last slot stops there.
                    for (int j = 0; j < cellLen && i + j < cells.get(row).size(); j++) {
                        Cell cellData = cells.get(row).get(i + j);
                        cellData.setBeginTime(colTitle.getTime());
                        cellData.setIntervalTime(intervalTime);
                        cellData.setBookingId(occupancyInfo.getId());
                        cellData.setStatus(3);//被占用
                        // The last flag is only ever set here; it is cleared only for the edited
                        // booking above.
                        if (j == cellLen - 1) {
                            cellData.setLast(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints bookings onto the given grid. It uses the same clearing and day/slot lookup rules as
     * updateCellOccupancy, but skips days and slots outside the grid, and also flags the first
     * and last cell of each block. A null or empty
     * grid is left untouched.
     */
    private void updateCellAppoint(List<BookingInfo> mBookingInfoList, List<RowTitle> rowTitles, List<ColTitle> colTitles, List<List<Cell>> cells) {
        if (cells == null || cells.size() == 0)
            return;
        //清除数据
        if (!TextUtils.isEmpty(updateBookingId)) {
            for (List<Cell> cellList : cells) {
                for (Cell cell : cellList) {
                    if (!TextUtils.isEmpty(cell.getBookingId()) && cell.getBookingId().equals(updateBookingId)) {
                        cell.setStatus(0);
                        cell.setLast(false);
                    }
                }
            }
        }
        // A null booking list leaves only the clearing pass done.
        if (mBookingInfoList == null)
            return;
        for (BookingInfo mBookingInfo : mBookingInfoList) {
            String day = mBookingInfo.getBookDay();
            String begintime = mBookingInfo.getBookStartTime();
            int intervalTime = mBookingInfo.getBookDuration();
            int row = -1;
            for (int i = 0; i < rowTitles.size(); i++) {
                if (rowTitles.get(i).getDateString().equals(day)) {
                    row = i;
                }
            }
            if (row == -1) {
                continue;
            }
            for (int i = 0; i < colTitles.size(); i++) {
                ColTitle colTitle = colTitles.get(i);
                if (colTitle.getTime().equals(begintime.substring(0, 5))) {
                    // Same rounding as for occupancies, duration / this.intervalTime whole cells;
                    // for example, 30 / 15 = 2.
                    int cellLen = intervalTime / this.intervalTime;
                    // The signed-in uid decides ownership: this user's bookings become status 1
                    // (editable from the doctor tab), everyone else's status 3.
                    String uid = MyEngine.singleton().getUserMgr().getUid();
                    for (int j = 0; j < cellLen && i + j < cells.get(row).size(); j++) {
                        Cell cellData = cells.get(row).get(i + j);
                        cellData.setBeginTime(colTitle.getTime());
                        cellData.setIntervalTime(intervalTime);
                        cellData.setBookingId(mBookingInfo.getId());
                        if (uid.equals(mBookingInfo.getUserId())) {
                            cellData.setStatus(1);
                        } else {
                            cellData.setStatus(3);//被占用
                        }
                        cellData.setDoctorName(mBookingInfo.getDoctorName());
                        cellData.setDescr(mBookingInfo.getDescr());
                        cellData.setAppointStatus(mBookingInfo.getStatus());
                        cellData.setDoctorName(mBookingInfo.getDoctorName());
                        // Member details and the label are set only when the booking carries user
                        // info.
                        UserInfo userInfo = mBookingInfo.getUserInfo();
                        if (userInfo != null) {
                            cellData.setMemberName(userInfo.getName());
                            cellData.setPatientType(userInfo.getType());
                            cellData.setPatientUid(userInfo.getUid());
                            cellData.setAppointDuration(mBookingInfo.getBookDuration() + "");
                            // This second patient-type call stores the booking's type, replacing
                            // the user's type set above.
                            cellData.setPatientType(mBookingInfo.getType());
                            Integer serviceDuration = mBookingInfo.getServiceDuration();
                            if (serviceDuration != null) {
                                cellData.setServiceDuration(serviceDuration);
                            }
                            // The label falls back to the duration in quarter hours: a 45-minute
                            // booking without a service duration shows 3U, while a stored service
                            // duration is shown as given.
                            if (serviceDuration == null) {
                                serviceDuration = intervalTime / 15;
                            }
                            cellData.setContentInfo(mBookingInfo.getDoctorName() + " \n" + serviceDuration + "U");
                        }
                        // A booking covering one cell gets both flags on that same cell.
                        if (j == cellLen - 1) {
                            cellData.setLast(true);
                        }
                        if (j == 0) {
                            cellData.setFirst(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 医生选择弹窗
     */
    private void showSelectWindow(View anchor, boolean isShow) {
        // A new popup is inflated and built on every call and stored in mCustomPopWindow, so the
        // toggles elsewhere act on the latest one. While it is open the masking view is visible
        // and the tab arrow points up; the dismiss listener restores both.
        View customView = LayoutInflater.from(this).inflate(R.layout.popwindow_title_select, null);
        handleTitleLogic(customView, isShow);
        mCustomPopWindow = new CustomPopWindow
                .PopupWindowBuilder(this)
                .setView(customView)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                        masking.setVisibility(View.GONE);
                        mRbDoctorSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                    }
                })
                .setFocusable(true)
                .create()
                .showAsDropDown(anchor);
        masking.setVisibility(View.VISIBLE);
        mRbDoctorSchedule.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);
    }

    /**
     * 添加预约弹窗
     */
    private void showAddAppointPopWindow(View anchor, final Cell cellData) {
        // Builds a bottom sheet for a new booking at the given cell; on dismiss it paints
        // selectedView white, so selectedView has to be set before this opens.
        View customView = LayoutInflater.from(this).inflate(R.layout.popwindow_create_appointment, null);
        handleLogic(customView, cellData);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(customView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        selectedView.setBackgroundColor(0xFFFFFFFF);
                    }
                })
                .create()
                .showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 修改预约弹窗
     */
    private void showUpdateWindow(final Cell cellData) {
        // Opens a three-wheel picker (day, start slot, duration) preset to the booking's current
        // position. Confirming sends a booking update, the cancel button cancels the booking, and
        // each wheel move refreshes the preview text.
        updateBookingId = cellData.getBookingId();
        // The preset positions fall back to 0 when the day or begin time is empty or not found;
        // when a value appears twice, the last match wins.
        int rowOption = 0;
        String day = cellData.getDay();
        if (!TextUtils.isEmpty(day)) {
            for (int i = 0; i < rowTitles.size(); i++) {
                if (day.equals(rowTitles.get(i).getDateString())) {
                    rowOption = i;
                }
            }
        }
        int colOption = 0;
        String begintime = cellData.getBeginTime();
        if (!TextUtils.isEmpty(begintime)) {
            for (int i = 0; i < colTitles.size(); i++) {
                ColTitle colTitle = colTitles.get(i);
                if (begintime.equals(colTitle.getTime())) {
                    colOption = i;
                }
            }
        }
        // The duration preset is the slot count minus one: 30 minutes with 15-minute slots gives
        // index 1, the two-slot entry of durations.
        int durationOption = cellData.getIntervalTime() / this.intervalTime - 1;
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                // Wheel positions index the same lists given to setNPicker below, so each option
                // maps straight back to a day, a slot and a duration.
                String day = rowTitles.get(options1).getPickerViewText();
                String time = colTitles.get(options2).getPickerViewText();
                int duration = durations.get(options3);
                BookingInfo mBookingInfo = new BookingInfo();
                mBookingInfo.setId(cellData.getBookingId());
                mBookingInfo.setDoctorId(checkedDoctorId);
                // The booking start carries seconds, so ":00" is appended to the HH:mm slot.
                mBookingInfo.setBookStartTime(time + ":00");
                mBookingInfo.setBookDuration(duration);
                // Dots in the day text are turned into dashes to match the yyyy-MM-dd booking day.
                day = day.replace(".", "-");
                mBookingInfo.setBookDay(day);
                pvOptions.dismiss();
                MyEngine.singleton().getAppointMgr().requestBookingUpdate(mBookingInfo);
            }
        }).setLayoutRes(R.layout.popwindow_update_appointment, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData hands the current wheel positions to the select listener
                        // above, which builds and sends the update.
                        pvOptions.returnData();
                    }
                });
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tv_cancel button does more than close the picker: it sends a cancel
                        // request for the booking and shows the wait dialog until the reply
                        // arrives.
                        pvOptions.dismiss();
                        showWaitDialog();
                        BookingInfo mBookingInfo = new BookingInfo();
                        mBookingInfo.setId(cellData.getBookingId());
                        MyEngine.singleton().getAppointMgr().requestBookingCancel(mBookingInfo);
                    }
                });
                // Kept in a field so the wheel listeners can write the preview into it.
                mTvUpdateAppointTime = (TextView) v.findViewById(R.id.tv_appoint_time);
            }
        }).setBgColor(0xFFFFFF).setContentTextSize(16).setBackgroundId(0x70000000).setCyclic(false, false, false).setSelectOptions(rowOption, colOption, durationOption).setOutSideCancelable(true).build();
        WheelView wheelDay = pvOptions.getWheelOptions().getWv_option1();
        WheelView wheelTime = pvOptions.getWheelOptions().getWv_option2();
        WheelView wheelDuration = pvOptions.getWheelOptions().getWv_option3();
        wheelDay.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                // A day change keeps the current start and end strings; only the day part of the
                // preview changes.
                pickedDay = rowTitles.get(index).getPickerViewText();
                appointTime = getResources().getString(R.string.str_appoint_time) + pickedDay + " " + pickedStartTime + "-" + pickedEndTime;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });
        wheelTime.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                pickedStartTime = colTitles.get(index).getPickerViewText();
                if (!TextUtils.isEmpty(pickedStartTime)) {
                    try {
                        Calendar begin = Calendar.getInstance();
                        begin.setTime(timeFormat.parse(pickedStartTime));
                        // The end-time preview is start plus the chosen duration. Until the
                        // duration wheel has moved, pickedDuration is empty, the parse throws, and
                        // the previous end text stays.
                        begin.add(Calendar.MINUTE, Integer.parseInt(pickedDuration));
                        pickedEndTime = timeFormat.format(begin.getTime());
                    } catch (Exception e) {
                    }
                }
                appointTime = getResources().getString(R.string.str_appoint_time) + pickedDay + " " + pickedStartTime + "-" + pickedEndTime;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });
        wheelDuration.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onItemChanged(int index) {
                // The duration is stored as text so the start-time listener can reuse it; the end
                // is the start plus the duration, so 09:00 with 45 gives 09:45.
                pickedDuration = durations.get(index) + "";
                if (!TextUtils.isEmpty(pickedStartTime)) {
                    try {
                        Calendar begin = Calendar.getInstance();
                        begin.setTime(timeFormat.parse(pickedStartTime));
                        begin.add(Calendar.MINUTE, Integer.parseInt(pickedDuration));
                        pickedEndTime = timeFormat.format(begin.getTime());
                    } catch (Exception e) {
                    }
                }
                appointTime = getResources().getString(R.string.str_appoint_time) + pickedDay + " " + pickedStartTime + "-" + pickedEndTime;
                mTvUpdateAppointTime.setText(appointTime);
            }
        });
        // The lists are attached after the wheel listeners and before show; their order defines
        // the option indexes used above.
        pvOptions.setNPicker(rowTitles, colTitles, durations);
        pvOptions.show();
    }


    //医生选择弹窗点击事件
    private void handleTitleLogic(final View contentView, boolean isShow) {
        // Fills the picker's list with mDepDoctorItems, as built by the department reply, in a
        // 5-column grid: a department entry (type 0) spans all 5 columns as a header, and each
        // doctor takes one column. isShow true hides the bottom view.
        RecyclerView mRvSelect = (RecyclerView) contentView.findViewById(R.id.rv_select);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 5);
        View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
        if (isShow) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (mDepDoctorItems.get(position).type == 0) {
                    return 5;
                } else {
                    return 1;
                }
            }
        });
        mRvSelect.setLayoutManager(mGridLayoutManager);
        TitleAdapter mTitleAdapter = new TitleAdapter(this, mDepDoctorItems);
        mTitleAdapter.setOnItemClickListener(this);
        mRvSelect.setAdapter(mTitleAdapter);
    }

    /**
     * Switching doctor closes the picker and its overlay, renames the tab and requests the new
     * doctor's schedule, and the schedule reply then rebuilds the grid. Entries hold the id and
     * name stored by updateDoctorList, and department entries hold an empty id.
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
     * 处理弹出显示内容、点击事件等逻辑
     */
    private void handleLogic(final View contentView, final Cell cellData) {
        // Fills the add sheet's choices from the tapped cell: three start times one slot apart and
        // three durations of one to three slots. Example: a 09:00 cell with 15-minute slots offers
        // 09:00, 09:15 and 09:30, and 15, 30 and 45min. The preview is refreshed now and on every
        // change, and the confirm click sends the booking.
        RadioGroup mRgBeginTime = (RadioGroup) contentView.findViewById(R.id.rg_begintime);
        RadioButton rb11 = (RadioButton) contentView.findViewById(R.id.rb_11);
        RadioButton rb12 = (RadioButton) contentView.findViewById(R.id.rb_12);
        RadioButton rb13 = (RadioButton) contentView.findViewById(R.id.rb_13);
        RadioGroup mRgDuration = (RadioGroup) contentView.findViewById(R.id.rg_duration);
        RadioButton rb21 = (RadioButton) contentView.findViewById(R.id.rb_21);
        RadioButton rb22 = (RadioButton) contentView.findViewById(R.id.rb_22);
        RadioButton rb23 = (RadioButton) contentView.findViewById(R.id.rb_23);
        TextView mTvAppointTime = (TextView) contentView.findViewById(R.id.tv_appoint_time);
        String colDataTime = cellData.getTime();
        try {
            Date colDate = timeFormat.parse(colDataTime);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(colDate);
            rb11.setText(timeFormat.format(mCalendar.getTime()));
            mCalendar.add(Calendar.MINUTE, intervalTime);
            rb12.setText(timeFormat.format(mCalendar.getTime()));
            mCalendar.add(Calendar.MINUTE, intervalTime);
            rb13.setText(timeFormat.format(mCalendar.getTime()));
            rb21.setText(intervalTime + "min");
            rb22.setText(intervalTime * 2 + "min");
            rb23.setText(intervalTime * 3 + "min");
        } catch (Exception e) {
        }
        // If the cell time fails to parse, the buttons keep their layout text and the preview is
        // built from whatever is checked.
        refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
        mRgBeginTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });
        mRgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
            }
        });

        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is closed and the tapped cell restored before the request is sent.
                if (mCustomPopWindow != null) {
                    selectedView.setBackgroundColor(0xFFFFFFFF);
                    mCustomPopWindow.dissmiss();
                }
                if (view.getId() == R.id.tv_confirm) {
                    //确定
                    int radioButtonId = mRgBeginTime.getCheckedRadioButtonId();
                    RadioButton rb = (RadioButton) contentView.findViewById(radioButtonId);
                    String beginTime = rb.getText().toString();
                    radioButtonId = mRgDuration.getCheckedRadioButtonId();
                    rb = (RadioButton) contentView.findViewById(radioButtonId);
                    // The duration is read back from the button text, so the "min" suffix written
                    // above is stripped before parsing.
                    String duration = rb.getText().toString().replaceAll("min", "");
                    BookingInfo mBookingInfo = new BookingInfo();
                    // The day and doctor come from the tapped cell rather than the current
                    // selection, and the start gets ":00" appended.
                    mBookingInfo.setBookDay(cellData.getDay());
                    mBookingInfo.setBookStartTime(beginTime + ":00");
                    mBookingInfo.setBookDuration(Integer.parseInt(duration));
                    mBookingInfo.setDoctorId(cellData.getDoctorId());
                    MyEngine.singleton().getAppointMgr().requestBookingAdd(mBookingInfo);
                }
            }
        };

        contentView.findViewById(R.id.tv_confirm).setOnClickListener(onclick);
    }

    //预约时间文本变化
    private void refreshAppointTime(View contentView, TextView mTvAppointTime, RadioGroup... mRgs) {
        // Builds the preview from the checked button of the first group (start) and of the second
        // (duration): 09:15 with 30min shows 09:15-09:45. With nothing checked, the lookup finds
        // no button, the exception is logged and the text is set empty.
        String timeString = "";
        try {
            int radioButtonId = mRgs[0].getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) contentView.findViewById(radioButtonId);
            String beginTime = rb.getText().toString();

            radioButtonId = mRgs[1].getCheckedRadioButtonId();
            rb = (RadioButton) contentView.findViewById(radioButtonId);
            String duration = rb.getText().toString().replaceAll("min", "");
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(timeFormat.parse(beginTime));
            mCalendar.add(Calendar.MINUTE, Integer.parseInt(duration));
            timeString = "预约时间：" + beginTime + "-" + timeFormat.format(mCalendar.getTime());
        } catch (Exception e) {
            Log.e("refreshAppoint", e.toString());
        }
        mTvAppointTime.setText(timeString);
    }

    /**
     * Sends the department request that fills the doctor picker, and builds durations as 1, 2 and
     * 3 times intervalTime at this moment; a later work-rest reply that changes intervalTime does
     * not rebuild this list.
     */
    private void requestData() {
        //请求医院下的所有医生
        MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();

        durations = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            int duration = intervalTime * i;
            durations.add(duration);
        }
    }

    /**
     * Handles cell taps on the doctor tab only, with the Cell stored as the view's tag. A free
     * cell opens AddBookingActivity for a new booking, an own booking opens it in update mode, and
     * taken cells or any other status show a tip.
     */
    private View.OnClickListener blockListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (buttonPosition == 1) {
                selectedView = view;
                Cell cellData = (Cell) view.getTag();
                if (cellData != null) {
                    if (cellData.getStatus() == 0) {
                        Intent intent = new Intent(TableActivityNew.this, AddBookingActivity.class);
                        intent.putExtra("member_appoint", true);
                        intent.putExtra("key_cell_data", cellData);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        // colStrings holds the slots of the grid built last, which is the own
                        // grid's if its work-rest reply came after the doctor schedule.
                        intent.putExtra("list", colStrings);
                        startActivity(intent);
                    } else if (cellData.getStatus() == 1) {
                        Intent intent = new Intent(TableActivityNew.this, AddBookingActivity.class);
                        intent.putExtra("member_appoint", true);
                        intent.putExtra("key_update_appoint", true);
                        intent.putExtra("key_cell_data", cellData);
                        intent.putExtra("key_doctor_id", checkedDoctorId);
                        intent.putExtra("list", colStrings);
                        // Remembering the id lets the next repaint clear the booking's old cells
                        // if it is moved.
                        updateBookingId = cellData.getBookingId();
                        startActivity(intent);
                    } else if (cellData.getStatus() == 3) {
                        Constant.showTipInfo(TableActivityNew.this, "此时间段已被其他用户预约！");
                    } else {
                        Constant.showTipInfo(TableActivityNew.this, "此时间段无法预约！");
                    }
                }
            }
        }
    };

    /**
     * Shifts every overlay child by the panel's move so the booking views stay over their cells;
     * it does nothing before mRlAppoint is found.
     */
    @Override
    public void onMove(int x, int y) {
        if (mRlAppoint == null) {
            return;
        }
        for (int i = 0; i < mRlAppoint.getChildCount(); i++) {
            View childAt = mRlAppoint.getChildAt(i);
            childAt.offsetLeftAndRight(x);
            childAt.offsetTopAndBottom(y);
        }
    }

    /**
     * Rebuilds the overlay from mAppointInfoList, adding one view per entry at its list index; a
     * null or empty list just clears it.
     */
    private void updateAppointViews() {
        mRlAppoint.removeAllViews();
        if (mAppointInfoList == null || mAppointInfoList.size() == 0)
            return;
        for (int i = 0; i < mAppointInfoList.size(); i++) {
            View v = getView(mAppointInfoList.get(i), i);
            if (v == null) {
                throw new NullPointerException("listview item layout is null, please check getView()...");
            }
            mRlAppoint.addView(v, i);
        }
    }

    /**
     * Inflates one AppointView, using a lazily created and reused inflater, and places it relative
     * to the grid origin, the first day and first slot. Dragging it scrolls the panel with
     * fastScrollTo and shifts every other overlay child by the negated distance, while the
     * captured index keeps the dragged view itself out of that shift.
     */
    private View getView(MyAppointInfo mAppointInfo, final int index) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(this);
        }
        AppointView v = (AppointView) mLayoutInflater.inflate(R.layout.appoint_view, null, false);
        v.setOnMoveListener(new AppointView.OnMoveListener() {
            @Override
            public void move(int x, int y) {
                excelPanel.fastScrollTo(x, y);
                for (int i = 0; i < mRlAppoint.getChildCount(); i++) {
                    if (i != index) {
                        View childAt = mRlAppoint.getChildAt(i);
                        childAt.offsetLeftAndRight(-x);
                        childAt.offsetTopAndBottom(-y);
                    }
                }
            }
        });
        // Needs at least one day and one slot, so an empty rowTitles or colTitles throws here.
        v.setInfo(mAppointInfo, rowTitles.get(0).getDateString(), colTitles.get(0).getTime());
        v.setOnViewClickListener(this);
        v.setOnViewLongClickListener(this);

        return v;
    }

    /**
     * Clicks and long clicks on overlay views are only logged.
     */
    @Override
    public void onclick(MyAppointInfo mAppointInfo) {
        Log.e("-----------", "单击");
    }

    @Override
    public void onLongClick(MyAppointInfo mAppointInfo) {
        Log.e("-----------", "长按");
    }
}
