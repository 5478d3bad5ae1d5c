/*
 * Lets the user choose a record time from up to three rows and returns the choice to the caller.
 * The rows are a time passed in as "data", the current or creation time, and a custom date.
 * Tapping the first or second row marks it, sets RESULT_OK with type 1 or 2 and that row's text
 * under "data", then finishes. The custom row first opens a year-month-day picker that only fills
 * in its text. A later tap on the filled row returns that text as type 3.
 */
package com.health.client.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.health.client.common.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择记录时间
 */
public class SelectDateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectDateActivity";

    private RelativeLayout mRlPhotoTime;
    private TextView mTvPhotoTime;
    /**
     * Read from the "edit_flag" extra; it switches the second row between the passed-in creation
     * time and the current time.
     */
    boolean editFlag = false;
    private RelativeLayout mRlNowTime;
    private TextView mTvNowTime;
    private TextView mTvNowTimeTitle;
    private RelativeLayout mRlCustomTime;
    private TextView mTvCustomTime;
    private ImageView mIvPhotoTimeSelect;
    private ImageView mIvNowTimeSelect;
    private ImageView mIvCustomTimeSelect;
    /**
     * One pattern formats the current time and each picked date, and parses the custom text back
     * in showDateSelect, so the formats must stay the same.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        initView();
        initData();
        setListener();
    }

    protected void initView() {
        initTitle("选择记录时间");
        mRlPhotoTime = (RelativeLayout) findViewById(R.id.rl_photo_time);
        mRlNowTime = (RelativeLayout) findViewById(R.id.rl_now_time);
        mRlCustomTime = (RelativeLayout) findViewById(R.id.rl_custom_time);

        mTvPhotoTime = (TextView) findViewById(R.id.tv_photo_time);
        mTvNowTime = (TextView) findViewById(R.id.tv_now_time);
        mTvNowTimeTitle = (TextView) findViewById(R.id.tv_now_time_title);
        mTvCustomTime = (TextView) findViewById(R.id.tv_custom_time);

        mIvPhotoTimeSelect = (ImageView) findViewById(R.id.iv_photo_time_select);
        mIvNowTimeSelect = (ImageView) findViewById(R.id.iv_now_time_select);
        mIvCustomTimeSelect = (ImageView) findViewById(R.id.iv_custom_time_select);
    }


    protected void initData() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        editFlag = intent.getBooleanExtra("edit_flag", false);
        String time = intent.getStringExtra("time");

        // Without a "data" extra the first row is hidden, so type 1 cannot be returned.
        if (TextUtils.isEmpty(data)) {
            mRlPhotoTime.setVisibility(View.GONE);
        } else {
            mTvPhotoTime.setText(data);
        }
        // In edit mode the second row shows the "time" extra, or stays blank if there is none;
        // otherwise it shows the current time in dayFormat.
        if (editFlag) {
            mTvNowTimeTitle.setText("创建时间");
            if (!TextUtils.isEmpty(time)) {
                mTvNowTime.setText(time);
            } else {
                mTvNowTime.setText("");
            }
        } else {
            mTvNowTimeTitle.setText("当前时间");
            Utils.setValue(dayFormat.format(new Date()), mTvNowTime);
        }

    }

    protected void setListener() {
        mRlPhotoTime.setOnClickListener(this);
        mRlNowTime.setOnClickListener(this);
        mRlCustomTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The intent is filled only on the paths that set a result; an empty custom row opens the
        // picker and leaves the activity open.
        Intent intent = new Intent();
        if (id == R.id.rl_photo_time) {
            mIvPhotoTimeSelect.setVisibility(View.VISIBLE);
            mIvNowTimeSelect.setVisibility(View.GONE);
            mIvCustomTimeSelect.setVisibility(View.GONE);
            intent.putExtra("type", 1);
            intent.putExtra("data", mTvPhotoTime.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.rl_now_time) {
            mIvNowTimeSelect.setVisibility(View.VISIBLE);
            mIvPhotoTimeSelect.setVisibility(View.GONE);
            mIvCustomTimeSelect.setVisibility(View.GONE);
            intent.putExtra("data", mTvNowTime.getText().toString());
            intent.putExtra("type", 2);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.rl_custom_time) {
            // The first tap on an empty custom row only opens the picker; the selection is
            // returned on a later tap once the text is filled.
            if (TextUtils.isEmpty(mTvCustomTime.getText().toString())) {
                showDateSelect();
            } else {
                mIvCustomTimeSelect.setVisibility(View.VISIBLE);
                mIvPhotoTimeSelect.setVisibility(View.GONE);
                mIvNowTimeSelect.setVisibility(View.GONE);
                intent.putExtra("type", 3);
                intent.putExtra("data", mTvCustomTime.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    private void showDateSelect() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        try {
            String customTime = mTvCustomTime.getText().toString();
            if (!TextUtils.isEmpty(customTime)) {
                // The picker opens at the earlier custom choice; if the text does not parse, it
                // falls back to the current time.
                selectedDate.setTime(dayFormat.parse(customTime));
            } else {
                selectedDate.setTime(new Date());
            }
        } catch (Exception e) {
            selectedDate.setTime(new Date());
        }


        // Calendar months count from zero, so month index 1 here is February, which makes 1
        // February 1990 the earliest pickable date. The latest is selectedDate, so no date after
        // the current time, or after an earlier custom choice, can be picked.
        startDate.set(1990, 1, 1);
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(SelectDateActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Choosing a date only updates the row's text; nothing is returned until that row
                // is tapped again.
                mTvCustomTime.setText(dayFormat.format(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(15)//滚轮文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleText("自定义时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setRangDate(startDate, selectedDate)//起始终止年月日设定
                .setDate(selectedDate)//当前时间
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .build();
        pvTime.show();

    }

}
