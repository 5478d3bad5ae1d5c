/*
 * Collects a name, birthday, gender and identity role to complete the user's profile, then submits
 * them through the user manager's updateUserInfo. Gender and identity are kept in fields set by
 * the radio group listeners, which also turn the chosen button's text white and the other one's
 * grey. The birthday is picked in a date picker, shown with dots and converted to dashes on
 * submit. A successful "/user/info/update" reply sets RESULT_OK and finishes, while the title-bar
 * back and the hardware back key both log out instead.
 */
package com.health.rehabair.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.health.rehabair.user.engine.MyEngine;
import com.jalvofen.health.core.domain.common.Definition;
import com.jalvofen.health.core.domain.constant.BizConsts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtName;
    private TextView mTvBirthday;
    private RadioGroup mRgGender;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private TextView mTvNext;
    /**
     * Value sent on submit if the gender group never reports a change; the listener overwrites it.
     */
    private int gender = Definition.USER_MAN;
    private RadioGroup mRgIdentity;
    private RadioButton mRbIdentityVip;
    private RadioButton mRbIdentityFriend;
    /**
     * Defaults to the USER role, the same value the vip button selects.
     */
    private int identity = BizConsts.AppUserRoleEnum.USER.getValue();
    private String name;
    private String birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_add);
        initViews();
    }

    private void initViews() {
        initTitle("完善信息");

        mEtName = (EditText) findViewById(R.id.tv_name_value);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday_value);
        mRgGender = (RadioGroup) findViewById(R.id.rg_gender);
        mRbMale = (RadioButton) findViewById(R.id.rb_gender_male);
        mRbFemale = (RadioButton) findViewById(R.id.rb_gender_female);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mRgIdentity = (RadioGroup) findViewById(R.id.rg_identity);
        mRbIdentityVip = (RadioButton) findViewById(R.id.rb_identity_vip);
        mRbIdentityFriend = (RadioButton) findViewById(R.id.rb_identity_friend);

        mTvBirthday.setOnClickListener(this);
        mTvNext.setOnClickListener(this);

        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_gender_male) {
                    mRbMale.setTextColor(0xffffffff);
                    mRbFemale.setTextColor(Color.parseColor("#555555"));
                    gender = Definition.USER_MAN;
                } else if (checkedId == R.id.rb_gender_female) {
                    mRbFemale.setTextColor(0xffffffff);
                    mRbMale.setTextColor(Color.parseColor("#555555"));
                    gender = Definition.USER_WOMAN;
                }
            }
        });

        mRgIdentity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_identity_vip) {
                    identity = BizConsts.AppUserRoleEnum.USER.getValue();
                    mRbIdentityVip.setTextColor(0xffffffff);
                    mRbIdentityFriend.setTextColor(Color.parseColor("#555555"));
                } else if (checkedId == R.id.rb_identity_friend) {
                    identity = BizConsts.AppUserRoleEnum.FRIEND.getValue();
                    mRbIdentityFriend.setTextColor(0xffffffff);
                    mRbIdentityVip.setTextColor(Color.parseColor("#555555"));
                }
            }
        });
    }

    @Override
    protected void back() {
        MyEngine.singleton().getUserMgr().logout();
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // RESULT_OK tells the starting activity that the profile was saved.
                    setResult(RESULT_OK);
                    finish();
                } else if (isMsgError(msg)) {
                    // An error leaves this screen open, so the user can submit again.
                    BaseConstant.showError(UserInfoAddActivity.this, msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_birthday_value:
                showBirthChooseDlg();
                break;

            case R.id.tv_next:
                submit();
                break;
        }
    }

    private void showBirthChooseDlg() {
        // The field's current "yyyy.MM.dd" text preselects the picker; empty text or a parse
        // failure falls back to today.
        String updateTime = mTvBirthday.getText().toString();
        Date date = null;
        if (!TextUtils.isEmpty(updateTime)) {
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
            try {
                date = format2.parse(updateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        BaseDialog.showDatePickerDialog(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), System.currentTimeMillis(),
                new BaseDialog.OnDlgDatePickerListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year,
                                            int monthOfYear, int dayOfMonth) {
                        Calendar cd = Calendar.getInstance();
                        cd.set(Calendar.YEAR, year);
                        // Picker months are zero-based, like Calendar.MONTH, so monthOfYear is set
                        // unchanged.
                        cd.set(Calendar.MONTH, monthOfYear);
                        cd.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        mTvBirthday.setText(pointFormat.format(cd.getTime()));
                    }
                });
    }

    /**
     * pointFormat is the dotted form shown on screen; dayFormat is the dashed form that submit
     * sends.
     */
    SimpleDateFormat pointFormat = new SimpleDateFormat("yyyy.MM.dd");
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    private void submit() {
        name = mEtName.getText().toString();
        birthday = mTvBirthday.getText().toString();
        // Only name and birthday are checked, since gender and identity always hold a default.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birthday)) {
            BaseConstant.showTipInfo(this, "请先完善信息！");
            return;
        }

        try {
            // Converts the dotted text to the dashed form; if parsing fails, the exception is
            // dropped and the text is sent as shown.
            birthday = dayFormat.format(pointFormat.parse(birthday));
        } catch (Exception e) {
        }

        MyEngine.singleton().getUserMgr().updateUserInfo(name, gender, birthday, identity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not close the
        // activity; the key only triggers logout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyEngine.singleton().getUserMgr().logout();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
