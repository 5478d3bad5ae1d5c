/*
 * Shows one doctor's profile. onCreate binds the views, then initData asks the doctor manager for
 * the doctor whose id came in the intent's "id" extra. When the "/doctor/info/get" message reports
 * success, setInfo reads the loaded DoctorInfo from the manager. It fills in name, gender icon,
 * age, avatar, duty and intro, and clears any field whose value is empty. The send button opens a
 * private chat through RongIM with the doctor's IM user id.
 */
package com.health.rehabair.user;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.engine.MyEngine;
import com.jalvofen.health.core.domain.common.Definition;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import io.rong.imkit.RongIM;

public class DoctorInfoActivity extends BaseActivity {
    private ImageView mIvAvatar;
    private TextView mTvName;
    private ImageView mIvSex;
    private TextView mTvAge;
    private TextView mTvJob;
    private TextView mTvDuty;
    private TextView mTvSummary;
    private TextView mTvSend;
    /**
     * Null until the first successful load; setInfo replaces it with the manager's current doctor
     * on each OK message.
     */
    private DoctorInfo mDoctorInfo;
    private ImageView mIvBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        initViews();
        initData();

    }


    private void initViews() {
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvSex = (ImageView) findViewById(R.id.iv_sex);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mTvDuty = (TextView) findViewById(R.id.tv_duty_value);
        mTvSummary = (TextView) findViewById(R.id.tv_summary_value);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 医生信息尚未加载时忽略点击
                if (mDoctorInfo != null && mDoctorInfo.getImUserId() != null && !TextUtils.isEmpty(mDoctorInfo.getImUserId())
                        && RongIM.getInstance() != null) {
                    // The doctor's name is passed as the conversation title.
                    RongIM.getInstance().startPrivateChat(DoctorInfoActivity.this, mDoctorInfo.getImUserId(), mDoctorInfo.getName());
                }

            }
        });
    }

    private void initData() {
        String id = getIntent().getStringExtra("id");
        MyEngine.singleton().getDoctorMgr().requestDoctorById(id);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/info/get", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    setInfo();
                }else if (isMsgError(msg)) {
                    BaseConstant.showError(DoctorInfoActivity.this, msg);
                }
            }
        });

    }

    private void setInfo() {
        // The manager's doctor is read on every success and used without a null check, so the
        // manager must hold it when the OK message arrives.
        mDoctorInfo = MyEngine.singleton().getDoctorMgr().getDoctorInfo();
        if (!TextUtils.isEmpty(mDoctorInfo.getName())){
            mTvName.setText(mDoctorInfo.getName());
        }else {
            mTvName.setText("");
        }
        // A missing gender falls back to 0 and is then matched like any other value; anything
        // other than USER_MAN or USER_WOMAN hides the icon.
        int sex = 0;
        if (mDoctorInfo.getGender() != null){
            sex = mDoctorInfo.getGender();
        }
        // The icon is made visible first, so a later load can show it again after an earlier one
        // hid it.
        mIvSex.setVisibility(View.VISIBLE);
        if (sex == Definition.USER_MAN){
            mIvSex.setImageResource(R.mipmap.ic_male);
        }else if (sex == Definition.USER_WOMAN){
            mIvSex.setImageResource(R.mipmap.ic_female);
        }else {
            mIvSex.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mDoctorInfo.getBirthday())){
            // Concatenating with an empty string hands setText text; a bare int would be read by
            // setText as a resource id.
            mTvAge.setText(Utils.birthdayToAge(mDoctorInfo.getBirthday())+"");;
        }else {
            mTvAge.setText("");
        }
        String portrait = mDoctorInfo.getPortrait();
        if (!TextUtils.isEmpty(portrait)){
            // The same default avatar fills all three fallback slots; with an empty portrait
            // nothing is loaded, and the view keeps whatever image it already had.
            Utils.loadImage(portrait,mIvAvatar,R.mipmap.ic_default_avatar_circle,R.mipmap.ic_default_avatar_circle,R.mipmap.ic_default_avatar_circle,360);
        }
        if (!TextUtils.isEmpty(mDoctorInfo.getDuty())){
            mTvJob.setText(mDoctorInfo.getDuty());
            // mTvJob shows the duty alone, and mTvDuty shows duty and title joined by "、".
            // Example: duty "A" and title "B" give "A、B". The title is not shown when the duty is
            // empty.
            String duty = mDoctorInfo.getDuty();
            if (!TextUtils.isEmpty(mDoctorInfo.getProfessionalTitle())){
                duty += "、"+mDoctorInfo.getProfessionalTitle();
            }
            mTvDuty.setText(duty);
        }else {
            mTvJob.setText("");
            mTvDuty.setText("");
        }
        if (!TextUtils.isEmpty(mDoctorInfo.getIntro())){
            mTvSummary.setText(mDoctorInfo.getIntro());
        }else {
            mTvSummary.setText("");
        }
    }

}
