/*
 * Shows a booking form for one schedule cell passed in the intent, and from it creates, edits or
 * cancels an appointment. initView reads the intent extras, builds the picker option lists,
 * creates mBookingInfo and fills it from the cell through handleLogic; loadAppointInfo then wires
 * the cancel dialog and prefills the remark. Pickers, the patient-type radio group and the remark
 * watcher keep writing into mBookingInfo as the user edits. The confirm click completes that
 * object and sends it as an update or an add request through BaseEngine's appointment manager,
 * then closes the screen. Cancel sends a separate AppointInfo instead.
 */
package com.health.rehabair.user.appointment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.SelectBean;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.R;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类的描述 预约界面
 **/

public class AddBookingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    public static final int REQUEST_CODE_SELECT_MEMBER = 2002;
    private TitleBar mTitleBar;
    private TextView tvAppointStartTime;
    private TextView tvServiceDuration;
    public RecyclerView mRecyclerView;
    public Button mBtnConfirm;
    public EditText mEtRemark;
    private View mBtnCancel;

    public RadioGroup mRgMedicalType;
    public RadioButton mRbInPatient;
    public RadioButton mRbOutPatient;

    public String mEtContent;
    public int current_min;
    public int current_U;
    public TextView mTvAppointTime;
    private TextView tvAppointDuration;
    private TextView tvSelectTimeTitle;
    private TextView tvSelectTitle;
    //预约的时长
    private int intervalTime = 30;


    /**
     * 是否会员预约标识 true-是；false-不是
     **/
    private boolean mMemberAppointFlag;
    private RelativeLayout mLayoutSelectMember;
    private ImageView mIcArrowRight;
    private List<UserInfo> mInfoList;
    private TextView mTvSelectMember;

    /**
     * Schedule cell from the intent; it is the source for day, booking id, times, user, doctor,
     * patient type, remark and task info.
     */
    public Cell mCellData;
    private int mDurationTime;
    /**
     * The request being built; every picker, watcher and radio callback writes into this one
     * object before confirm sends it.
     */
    private AppointInfo mBookingInfo;
    /**
     * True when the intent asks to edit an existing appointment; it chooses between the update and
     * add requests and the cancel button's visibility.
     */
    private boolean mUpdateFlag;
    /**
     * One listener serves the duration, unit, start-time and confirm views, dispatched by view id;
     * the cancel button gets its own listener in loadAppointInfo.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_select_appoint_duration:
                    // Minute picker over options1Items (15 to 120); the chosen value becomes
                    // mBookingInfo's duration.
                    showServiceDuration(options1Items, tvAppointDuration, " min");
                    break;

                case R.id.tv_service_duration_u:
                    showServiceDuration(options2Items, tvServiceDuration, " U");
                    break;

                case R.id.tv_appoint_start_time:
                    showStartTime();
                    break;

                case R.id.btn_confirm:
                    // These run before either branch. They fall back to the logged-in user's
                    // values only when handleLogic and the radio group left userId or type unset.
                    mBookingInfo.setDay(mCellData.getDay());
                    // The booking id is copied from the cell on both paths, so an add request also
                    // carries whatever id the cell holds.
                    mBookingInfo.setId(mCellData.getBookingId());
                    if (TextUtils.isEmpty(mBookingInfo.getUserId())) {
                        mBookingInfo.setUserId(userInfo.getUserId());
                    }
                    if (mRgMedicalType.getCheckedRadioButtonId() == -1) {
                        mBookingInfo.setType(userInfo.getType());
                    }
                    // Forced flag is sent as 0 for both update and add.
                    mBookingInfo.setForcedFlag(0);
                    mBookingInfo.setTaskInfo(mCellData.getTaskInfo());

                    // The update path sends immediately, skipping the member and duration checks
                    // below.
                    if (mUpdateFlag) {
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoUpdate(mBookingInfo);    //预约修改
                    } else {
                        String userId = mBookingInfo.getUserId();
                        Integer duration = mBookingInfo.getDuration();
                        if (TextUtils.isEmpty(userId)) {
                            Toast.makeText(AddBookingActivity.this, "还未选择会员", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Unboxes the duration; zero is treated as no length chosen.
                        if (duration == 0) {
                            Toast.makeText(AddBookingActivity.this, "还未选择预约时长", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The add path replaces the cell's task info set just above with an empty
                        // TaskInfo.
                        TaskInfo taskInfo = new TaskInfo();
                        mBookingInfo.setTaskInfo(taskInfo);
                        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoAdd(mBookingInfo); //预约增加
                    }

                    // Reached only after a request was sent; a failed check returns early and the
                    // screen stays open.
                    AddBookingActivity.this.finish();
                    break;
            }
        }
    };

    private UserInfo userInfo;
    private TextView mTvSelectServiceName;
    private RelativeLayout mLayoutSelectServiceType;
    private int checkedPosition;
    /**
     * Filled by initServiceDurationOptions: minutes in the first list, units in the second.
     */
    private ArrayList<SelectBean> options1Items = new ArrayList<>();
    private ArrayList<SelectBean> options2Items = new ArrayList<>();
    /**
     * Start-time labels from the intent extra "list"; they are the rows of the start-time picker
     * and are matched against the shown start time.
     */
    private ArrayList<String> colStrings;


    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_booking);
        initView();
    }


    private String mDoctorId;

    private TimePickerView pvTime;
    /**
     * Shared by both pickers; each show replaces it, and the start-time select listener dismisses
     * through this field.
     */
    private OptionsPickerView pvOptions;

    private void initView() {

        initTitle("预约");

        /**
         * 获取Intent 传递参数
         **/
        Intent intent = getIntent();

        // The cell is dereferenced without a null check in handleLogic and on confirm, so the
        // extra must be present.
        mCellData = (Cell) intent.getSerializableExtra("key_cell_data");

        mDoctorId = intent.getStringExtra("key_doctor_id");
        colStrings = intent.getStringArrayListExtra("list");

        // Logged-in user, used on confirm as the fallback for user id and patient type.
        userInfo = BaseEngine.singleton().getConfig().getUserInfo();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");


        /**
         * 设置titleBar
         **/
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        /**
         * 提交预约按钮
         **/
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        /**
         * 取消预约按钮
         **/
        mBtnCancel = findViewById(R.id.btn_cancel);
        /**
         * EditText 备注
         **/
        mEtRemark = (EditText) findViewById(R.id.et_remark);


        // Only confirm is wired here; the cancel button's listener is set in loadAppointInfo.
        mBtnConfirm.setOnClickListener(listener);


        //增加病人类型单选按钮
        mRgMedicalType = (RadioGroup) findViewById(R.id.rg_medical_type);
        mRbInPatient = (RadioButton) findViewById(R.id.rb_inpatient);
        mRbOutPatient = (RadioButton) findViewById(R.id.rb_outpatient);
        mRgMedicalType.setOnCheckedChangeListener(this);

        //预约开始时间
        tvAppointStartTime = (TextView) findViewById(R.id.tv_appoint_start_time);
        tvAppointStartTime.setOnClickListener(listener);


        //预约时长
        tvAppointDuration = (TextView) findViewById(R.id.tv_select_appoint_duration);

        //预约疗程
        tvServiceDuration = (TextView) findViewById(R.id.tv_service_duration_u);
        tvServiceDuration.setOnClickListener(listener);
        tvAppointDuration.setOnClickListener(listener);
        mIcArrowRight = (ImageView) findViewById(R.id.ic_arrow_right);

        tvSelectTitle = (TextView) findViewById(R.id.tv_select_title);


        // Must run before any picker opens; it appends, so a second call would repeat every row.
        initServiceDurationOptions();

        // Created before handleLogic, which writes its defaults into it.
        mBookingInfo = new AppointInfo();


        // handleLogic runs here and again inside loadAppointInfo; only the second run sees
        // mUpdateFlag read from the intent, so the cell's stored duration is applied there.
        handleLogic(mCellData);


        mUpdateFlag = intent.getBooleanExtra("key_update_appoint", false);
        // Edit mode shows the cancel button; a new booking hides it.
        if (mUpdateFlag) {
            mTitleBar.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
            initTitle("预约");
            loadAppointInfo();
        } else {
            initTitle("预约医生");
            loadAppointInfo();

            mBtnCancel.setVisibility(View.GONE);
        }

        /**
         * 是否会员预约
         */
        mMemberAppointFlag = intent.getBooleanExtra("member_appoint", false);






        /*
         * 备注文字变化监听，更改预约中的文字备注
         * */
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Attached after loadAppointInfo has set the remark, so only edits made from here
                // on are copied into descr.
                mBookingInfo.setDescr(s.toString());
            }
        });

    }

    /**
     * 加预约信息
     */
    private void loadAppointInfo() {

        // Held in a final local so the cancel listener below can read the booking id.
        final Cell cell = mCellData;

        handleLogic(cell);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh object, so the cancel request carries only the id, reason and task info
                // and none of the edited form fields.
                final AppointInfo bookingInfo = new AppointInfo();
                bookingInfo.setId(cell.getBookingId());

                AlertDialog.Builder builder = new AlertDialog.Builder(AddBookingActivity.this);
                LayoutInflater inflater = LayoutInflater.from(AddBookingActivity.this);
                View view = inflater.inflate(R.layout.input_dialog, null);
                builder.setTitle("请输入取消文字说明")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(view);

                final EditText etCancelDesc = (EditText) view.findViewById(R.id.et_cancel_desc);
                etCancelDesc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    //afterTextChanged表示编辑后的回调，这里是在改变内容之后获取EditText中内容，且为String类型变量
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Copies the typed cancel text into mBookingInfo's reason on every edit.
                        mBookingInfo.setReason(s.toString());
                    }
                });

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String cancelDesc = etCancelDesc.getText().toString();
                        // An empty reason shows a toast and sends nothing, leaving the activity
                        // open.
                        if (!TextUtils.isEmpty(cancelDesc)) {
                            bookingInfo.setReason(cancelDesc);
                            bookingInfo.setTaskInfo(mCellData.getTaskInfo());
                            BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(bookingInfo);
                            AddBookingActivity.this.finish();
                        } else {
                            Toast.makeText(AddBookingActivity.this, "说明文字不能为空", Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                        .setNegativeButton("取消", null);
                builder.show();
            }
        });

        // Null and empty remarks both leave the field as an empty string.
        String oldRemark = mCellData.getDescr();
        if (!TextUtils.isEmpty(oldRemark)) {
            mEtRemark.setText(oldRemark);
        } else {
            mEtRemark.setText("");
        }
    }

    /**
     * 处理各种逻辑
     *
     * @param cell 数据
     */

    private void handleLogic(Cell cell) {

        //设置默认值为30分钟
        mBookingInfo.setDuration(30);
        //默认的预约的时间长度
        current_min = 30;
        //界面显示30
        tvAppointDuration.setText("预约时长: 30min");

        // The cell's stored duration is used only in edit mode; for example "45" becomes duration
        // 45 and the label "预约时长: 45min", while null keeps the duration at 30 and blanks the
        // number in the label.
        String appointDuration = mCellData.getAppointDuration();

        if (mUpdateFlag) {

            if (appointDuration != null) {
                mBookingInfo.setDuration(Integer.valueOf(appointDuration));
                tvAppointDuration.setText("预约时长: " + appointDuration + "min");
            } else {
                tvAppointDuration.setText("预约时长: " );
            }


        }

        mCellData.getServiceDuration();

        // Type 1 checks inpatient and any other non-null value checks outpatient (type 2);
        // checking a button also fires onCheckedChanged, which writes the same value. Null leaves
        // the group unchecked.
        Integer patientType = mCellData.getPatientType();
        if (patientType != null) {
            //患者类型设置  1为住院  2为门诊
            if (patientType == 1) {
                mRbInPatient.setChecked(true);
                mBookingInfo.setType(1);
            } else {
                mRbOutPatient.setChecked(true);
                mBookingInfo.setType(2);
            }
        }


        //设置开始时间

        if (!TextUtils.isEmpty(mCellData.getBeginTime())) {
            //后面加秒数才是我们需要的整时给服务器
            mBookingInfo.setStartTime(mCellData.getBeginTime() + ":00");
        } else {
            // Without a begin time the cell's time is used; either way seconds are appended, e.g.
            // "14:00" is sent as "14:00:00".
            mBookingInfo.setStartTime(mCellData.getTime() + ":00");
        }


        //设置用户id
        mBookingInfo.setUserId(mCellData.getUserId());
        //设置医生id
        mBookingInfo.setDoctorId(mCellData.getDoctorId());
        mDurationTime = cell.getIntervalTime();

        String beginTime = cell.getBeginTime();

        // The label shows the begin time, else the time, else the prefix alone; showStartTime
        // relies on this fixed prefix when reading the label back.
        if (!TextUtils.isEmpty(cell.getBeginTime())) {
            tvAppointStartTime.setText("预约时间：" + cell.getBeginTime());
        } else if (!TextUtils.isEmpty(cell.getTime())) {
            tvAppointStartTime.setText("预约时间：" + cell.getTime());
        } else {
            tvAppointStartTime.setText("预约时间：");
        }
        if (beginTime == null)
            beginTime = cell.getTime();
    }

    /**
     * 获取服务的时间
     */

    public void initServiceDurationOptions() {
        // Eight rows each; row i gives 15*(i+1) minutes and i+1 units, e.g. i = 3 gives "60" and
        // "4".
        for (int i = 0; i < 8; i++) {
            options1Items.add(new SelectBean(i, (15 * (i + 1)) + ""));
            options2Items.add(new SelectBean(i, (i + 1) + ""));
        }
    }

    /**
     * Builds a new picker over the given list each time it is called; what happens on selection
     * depends on which TextView was passed in.
     */
    public void showServiceDuration(final List<SelectBean> dataBeanList, final TextView textView, final String label) {

        OptionsPickerView.OnOptionsSelectListener optionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {

                // options1 is the row index into the list passed in; its picker text is the number
                // string built in initServiceDurationOptions.
                String tx = dataBeanList.get(options1).getPickerViewText();

                if (textView.getId() == R.id.tv_select_appoint_duration) {
                    // For example, the third row "45" sets the duration to 45 and the label to
                    // "预约时长: 45min"; current_min keeps the same value.
                    int intStr = Integer.parseInt(tx);
                    mBookingInfo.setDuration(intStr);
                    textView.setText("预约时长: " + intStr + "min");
                    current_min = intStr;
                } else if (textView.getId() == R.id.tv_service_duration_u) {
                    //预约疗程,U为单位
                    Integer.parseInt(tx);
                }
            }

        };

        // Replaces the shared pvOptions field.
        pvOptions = new OptionsPickerView.Builder(this, optionsSelectListener)
                .setTitleText("")
                .setContentTextSize(20)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.parseColor("#FF555555"))
                .setSubmitColor(Color.parseColor("#FF555555"))
                .setTextColorCenter(Color.parseColor("#FF555555"))
                .isCenterLabel(false)
                .setLabels(label, "", "")
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(dataBeanList);
        pvOptions.show();

    }

    /**
     * 选择开始时间
     */
    private void showStartTime() {

        // Drops the five-character prefix "预约时间：" (four characters plus a full-width colon), so
        // "预约时间：09:30" gives "09:30" for matching against colStrings.
        String userSelectStartTime = tvAppointStartTime.getText().toString().substring(5);
        int currentSelectItem = 0;

        // The last matching label wins; with no match the wheel opens on row 0.
        for (int i = 0; i < colStrings.size(); i++) {
            if (colStrings.get(i).equals(userSelectStartTime)) {
                currentSelectItem = i;
            }
        }


        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String startTime = colStrings.get(options1);

                // Seconds are appended to match the format handleLogic uses, e.g. "09:30" becomes
                // "09:30:00".
                mBookingInfo.setStartTime(startTime + ":00");


                tvAppointStartTime.setText("预约时间：" + startTime);


                // The custom layout has its own confirm view, so the picker is closed here after
                // the value is stored.
                pvOptions.dismiss();
            }


        })
                .setLayoutRes(R.layout.popwindow_starttime_select, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvDone = (TextView) v.findViewById(R.id.tv_confirm);

                        //点击选择确定按钮
                        tvDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Asks the picker to report its current wheel position, which
                                // reaches the select listener above.
                                pvOptions.returnData();


                            }
                        });

                    }
                })
                .setBgColor(0xFFFFFF)


                .setContentTextSize(16)
                .setBackgroundId(0x70000000) //设置外部遮罩颜色
                .setCyclic(false, false, false)
                .setSelectOptions(currentSelectItem, 0, 0)
                .setOutSideCancelable(true)
                .build();


        // A single wheel built from colStrings; the second and third columns are left null.
        pvOptions.setNPicker(colStrings, null, null);
        pvOptions.show();
    }


    /**
     * RadioButton 选择框切换监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Checked ids map to the same codes handleLogic uses: 1 for inpatient, 2 for outpatient.
        switch (checkedId) {

            case R.id.rb_inpatient:
                mBookingInfo.setType(1);
                break;
            case R.id.rb_outpatient:
                mBookingInfo.setType(2);
                break;
        }
    }

}
