/*
 * Shows another user's profile read-only. initView binds the views and asks the friend manager for
 * the user named by the "id" intent extra. When the "/friend/user/info/get" reply arrives OK,
 * loadPatientInfo reads the user info the friend manager has cached and fills the views; an error
 * reply is shown with BaseConstant.showError. The chat button opens a RongIM private chat with the
 * loaded user, so it does nothing until a successful reply has set mUserInfo.
 */
package com.health.rehabair.user;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.engine.MyEngine;
import com.jalvofen.health.core.domain.common.Definition;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imkit.RongIM;

public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until the first successful info reply; onClick checks it before opening a chat.
     */
    private UserInfo mUserInfo;

    private android.view.View mRightView;
    private RelativeLayout mRlAvatar;
    private ImageView mIvAvatar;
    private TextView mTvUserName;
    private TextView mTvAge;
    private TextView mTvPhone;
    private RelativeLayout mRlUserPhone;
    private TextView mTvPatientNum;
    private RelativeLayout mRlPatientNumber;
    private TextView mTvPatientType;
    private RelativeLayout mRlPatientType;
    private Button mBtnChat;

    private String mAvatarFile;
    private String userId;
    private UploadUtil uploadUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);
        initView();
    }

    private View mViewPatientNumberLine;

    private void initView() {
        initTitle(getString(R.string.user_details));

        mIvAvatar = (ImageView) findViewById(R.id.iv_header);
        mRlAvatar = (RelativeLayout) findViewById(R.id.rl_header);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvAge = (TextView) findViewById(R.id.tv_user_age);
        mTvPhone = (TextView) findViewById(R.id.tv_user_phone);
        mTvPatientNum = (TextView) findViewById(R.id.tv_patient_number);
        mTvPatientType = (TextView) findViewById(R.id.tv_patient_type);
        mBtnChat = (Button) findViewById(R.id.btn_chat);

        mRlUserPhone = (RelativeLayout) findViewById(R.id.rl_user_phone);
        mRlPatientNumber = (RelativeLayout) findViewById(R.id.rl_patient_number);
        mRlPatientType = (RelativeLayout) findViewById(R.id.rl_patient_type);
        mViewPatientNumberLine = findViewById(R.id.view_patient_number_line);

        mRlAvatar.setOnClickListener(this);
        mBtnChat.setOnClickListener(this);

        // The request returns nothing here; its result arrives as the "/friend/user/info/get"
        // message handled in onRegisterMsgReceiver.
        userId = getIntent().getStringExtra("id");
        MyEngine.singleton().getFriendMgr().requestUserInfoById(userId);
    }

    private void loadPatientInfo() {
        // Reads whatever the friend manager last stored, not data carried by the message itself.
        mUserInfo = MyEngine.singleton().getFriendMgr().getFriendUserInfo();
        if (mUserInfo != null) {
            String url = mUserInfo.getPortrait();
            // With an empty portrait URL no load is started, so the avatar keeps the image from
            // the layout.
            if (!TextUtils.isEmpty(url)) {
                Utils.loadImage(url, mIvAvatar, R.mipmap.ic_default_avatar,
                        R.mipmap.ic_default_avatar, R.mipmap.ic_default_avatar, 6);
            }
            if (!TextUtils.isEmpty(mUserInfo.getName())) {
                mTvUserName.setText(mUserInfo.getName());
            } else {
                mTvUserName.setText("");
            }

            String birthday = mUserInfo.getBirthday();
            // An empty birthday leaves the age label untouched. Otherwise the age computed by
            // DateUtil.birthdayToAge gets the unit string appended.
            if (!TextUtils.isEmpty(birthday)) {
                String age = "" + DateUtil.birthdayToAge(birthday);
                if (!TextUtils.isEmpty(age)) {
                    mTvAge.setText(age + getString(R.string.unit_annum));
                } else {
                    mTvAge.setText("");
                }
            }

            Integer gender = mUserInfo.getGender();
            // A null gender, -1, or any value other than USER_WOMAN or USER_MAN adds no icon.
            if (gender != null && gender != -1) {
                if (gender == Definition.USER_WOMAN) {
                    Drawable icon = getResources().getDrawable(R.mipmap.ic_female);
                    // setCompoundDrawables draws with the bounds already on the drawable, so they
                    // must be set to the icon's size first or it will not show.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    mTvAge.setCompoundDrawables(null, null, icon, null);
                } else if (gender == Definition.USER_MAN) {
                    Drawable icon = getResources().getDrawable(R.mipmap.ic_male);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    mTvAge.setCompoundDrawables(null, null, icon, null);
                }
            }

            String phone = mUserInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                mTvPhone.setText(phone);
            } else {
                mTvPhone.setText("");
            }

            // An empty uid hides the whole number row and its divider line, not just the text.
            if (!TextUtils.isEmpty(mUserInfo.getUid())) {
                mTvPatientNum.setText(mUserInfo.getUid());
            } else {
                mTvPatientNum.setText("");
                mRlPatientNumber.setVisibility(View.GONE);
                mViewPatientNumberLine.setVisibility(View.GONE);
            }

            // Type 1 gets the "住院" label with white text on the bg_patient_type background, and
            // type 2 gets "门诊" on a transparent background. Any other non-null value leaves the
            // label as it is, and null hides the row.
            Integer type = mUserInfo.getType();
            if (type != null) {
                if (type == 1) {
                    mTvPatientType.setText("住院");
                    mTvPatientType.setTextColor(Color.WHITE);
                    mTvPatientType.setBackgroundResource(R.drawable.bg_patient_type);
                } else if (type == 2) {
                    mTvPatientType.setText("门诊");
                    mTvPatientType.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                mTvPatientType.setText("");
                mTvPatientType.setBackgroundColor(Color.TRANSPARENT);
                mRlPatientType.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onRegisterMsgReceiver() {
        this.registerMsgReceiver("/friend/user/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A message that is neither OK nor an error is ignored.
                if (BaseActivity.isMsgOK(msg)) {
                    loadPatientInfo();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(UserInfoDetailActivity.this, msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chat:
                // Both the IM client instance and the loaded user must be present. A tap before
                // the info reply arrives is silently dropped.
                if (RongIM.getInstance() != null && mUserInfo != null) {
                    RongIM.getInstance().startPrivateChat(this, mUserInfo.getImUserId(), mUserInfo.getName());
                }
                break;
        }

    }


}
