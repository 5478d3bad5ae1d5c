/*
 * Shows the signed-in user's profile from the engine config and opens the pages reached from its
 * rows. initView binds the views, makes this fragment the click listener and calls
 * loadPatientInfo. That method runs again on successful portrait and user info updates and from
 * ContactsFragment once friend users arrive. Besides filling views, it writes the bound patient
 * into the shared config: for role flag 0 it takes the first friend with the USER role, and for
 * the USER role it clears it. onClick switches on the view id to start an activity or an IM chat.
 */
package com.health.rehabair.user.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseFragment;
import com.health.client.common.DailyBillsListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.MyOrderActivity;
import com.health.rehabair.user.R;
import com.health.rehabair.user.SelectIdentityActivity;
import com.health.rehabair.user.Setting;
import com.health.rehabair.user.UpdatePhoneActivity;
import com.health.rehabair.user.UserInfoEditActivity;
import com.health.rehabair.user.engine.MyEngine;
import com.jalvofen.health.core.domain.common.Definition;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imkit.RongIM;

import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout mRlDayBill;
    private RelativeLayout mRlIdentity;
    private RelativeLayout mRlPatientNumber;

    /**
     * Set by each loadPatientInfo call; onClick reads it for the identity tag and the chat target.
     */
    private UserInfo mUserInfo;
    private TextView mTvUserName;
    private TextView mTvAge;
    private TextView mTvPhone;
    private TextView mTvPatientNum;
    private TextView mTvPatientType;
    private TextView mTvIdentity;
    private RelativeLayout mRlUserPhone;
    private RelativeLayout mRlAvatar;
    private RelativeLayout mRlSummary;
    private RelativeLayout mRlMyOrder;
    private Button mBtnChat;
    private ImageView mIvAvatar;
    private RelativeLayout mRlSetting;
    private RelativeLayout mRlPatientType;
    private View mViewPatientNumberLine;
    private View mViewPatientTypeLine;
    private View mViewSummaryLine;

    @Override
    protected void initView() {
        super.initView();
        initTitle(getString(R.string.user_details));

        mIvAvatar = (ImageView) findViewById(R.id.iv_header);
        mRlAvatar = (RelativeLayout) findViewById(R.id.rl_header);
        mTvUserName=(TextView)findViewById(R.id.tv_user_name);
        mTvAge=(TextView)findViewById(R.id.tv_user_age);
        mTvPhone=(TextView)findViewById(R.id.tv_user_phone);
        mTvPatientNum=(TextView)findViewById(R.id.tv_patient_number);
        mTvPatientType=(TextView)findViewById(R.id.tv_patient_type);
        mTvIdentity=(TextView)findViewById(R.id.tv_identity);
        mRlUserPhone = (RelativeLayout) findViewById(R.id.rl_user_phone);
        mRlSummary = (RelativeLayout) findViewById(R.id.rl_summary);
        mRlMyOrder = (RelativeLayout) findViewById(R.id.rl_my_order);
        mRlDayBill =(RelativeLayout)findViewById(R.id.rl_day_bill);
        mBtnChat = (Button) findViewById(R.id.btn_chat);
        mRlIdentity = (RelativeLayout) findViewById(R.id.rl_identity);
        mRlSetting = (RelativeLayout) findViewById(R.id.rl_setting);
        mRlPatientNumber = (RelativeLayout) findViewById(R.id.rl_patient_number);
        mRlPatientType = (RelativeLayout) findViewById(R.id.rl_patient_type);
        mViewPatientNumberLine = findViewById(R.id.view_patient_number_line);
        mViewPatientTypeLine = findViewById(R.id.view_patient_type_line);
        mViewSummaryLine = findViewById(R.id.view_summary_line);

        // Eight views get this listener, and onClick's switch has a case for each of their ids.
        mRlUserPhone.setOnClickListener(this);
        mRlAvatar.setOnClickListener(this);
        mRlSummary.setOnClickListener(this);
        mRlMyOrder.setOnClickListener(this);
        mRlDayBill.setOnClickListener(this);
        mRlIdentity.setOnClickListener(this);
        mRlSetting.setOnClickListener(this);
        mBtnChat.setOnClickListener(this);

        // Fills the views as soon as they exist; later refreshes come through the message handlers
        // and ContactsFragment.
        loadPatientInfo();
    }


    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_me;
    }

    public void loadPatientInfo() {
        // With no user in the config the method returns before touching any view, so earlier
        // values stay shown.
        mUserInfo = BaseEngine.singleton().getConfig().getUserInfo();
        if (mUserInfo == null) {
            return;
        }

        //头像
        String avatarUrl=mUserInfo.getPortrait();
        // An empty portrait URL leaves the current image in place.
        if(!TextUtils.isEmpty(avatarUrl)){
            Utils.loadImage(avatarUrl,mIvAvatar,R.mipmap.ic_default_avatar,R.mipmap.ic_default_avatar,R.mipmap.ic_default_avatar,6);
        }
        //姓名
        if (!TextUtils.isEmpty(mUserInfo.getName())){
            mTvUserName.setText(mUserInfo.getName());
        }else{
            mTvUserName.setText("");
        }
        //年龄
        String birthday=mUserInfo.getBirthday();
        // An empty birthday leaves the age text unchanged instead of clearing it; otherwise the
        // age from DateUtil.birthdayToAge is shown with the year unit string appended.
        if(!TextUtils.isEmpty(birthday)){
            String age=""+ DateUtil.birthdayToAge(birthday);
            if(!TextUtils.isEmpty(age)){
                mTvAge.setText(age+getString(R.string.unit_annum));
            }else{
                mTvAge.setText("");
            }
        }
        //性别
        Integer gender=mUserInfo.getGender();
        // Null or -1 skips the icon, and a value matching neither constant also leaves the current
        // icon.
        if(gender!=null&&gender!=-1){
            if(gender==Definition.USER_WOMAN){
                Drawable drawable= getResources().getDrawable(R.mipmap.ic_female);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set first
                // to its minimum size; the icon goes to the right of the age text.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                mTvAge.setCompoundDrawables(null,null,drawable, null);
            }
            else if(gender==Definition.USER_MAN){
                Drawable drawable= getResources().getDrawable(R.mipmap.ic_male);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                mTvAge.setCompoundDrawables(null,null,drawable, null);
            }
        }
        //手机
        String phone=mUserInfo.getPhone();
        if(!TextUtils.isEmpty(phone)){
            mTvPhone.setText(phone);
        }else{
            mTvPhone.setText("");
        }


        //病历号
        if (!TextUtils.isEmpty(mUserInfo.getUid())) {
            mTvPatientNum.setText(mUserInfo.getUid());

        }else{
            mTvPatientNum.setText("");
        }
        //类别
        Integer type=mUserInfo.getType();
        // Type 1 gets white text on the bg_patient_type background; type 2 gets a transparent
        // background with the text color left as it was; null clears the label. Any other value
        // changes nothing.
        if(type!=null){
            if(type==1){
                mTvPatientType.setText("住院");
                mTvPatientType.setTextColor(Color.WHITE);
                mTvPatientType.setBackgroundResource(R.drawable.bg_patient_type);
            }else if(type==2){
                mTvPatientType.setText("门诊");
                mTvPatientType.setBackgroundColor(Color.TRANSPARENT);
            }
        }else{
            mTvPatientType.setText("");
            mTvPatientType.setBackgroundColor(Color.TRANSPARENT);
        }

        //身份
        Integer roleFlag = mUserInfo.getRoleFlag();
        // A missing role flag is handled as 0.
        if(roleFlag==null){
            roleFlag=0;
        }
        // Role 0 looks for a bound patient among the friend users. That list comes from the friend
        // manager, filled by ContactsFragment's request, so before that reply nothing is found.
        // The loop stops at the first friend with the USER role; with none, the stored bound user
        // is not changed.
        if(roleFlag==0){
            //查找是否绑定患者
            List<UserInfo> userInfoList= MyEngine.singleton().getFriendMgr().getUserInfoList();
            if(userInfoList!=null &&userInfoList.size()>0){
                for(UserInfo userInfo:userInfoList){
                    if(userInfo.getRoleFlag()!=null&&userInfo.getRoleFlag()==BizConsts.AppUserRoleEnum.USER.getValue()){
                            BaseEngine.singleton().getConfig().setMyBindUserInfo(userInfo);//存绑定的我的用户
                            break;
                    }
                }
            }

        }else if(roleFlag==BizConsts.AppUserRoleEnum.USER.getValue()){
            // A user with the USER role has no bound patient, so the stored one is cleared; other
            // role values leave it as it is.
            BaseEngine.singleton().getConfig().setMyBindUserInfo(null);
        }

        //财务管理权限
        Integer financeManagerFlag=mUserInfo.getFinanceManagerFlag();
        // 0 hides and 1 shows the daily bill row; null or any other value keeps its current
        // visibility.
        if(financeManagerFlag!=null){
            if(financeManagerFlag==0){
                mRlDayBill.setVisibility(View.GONE);
            }else if(financeManagerFlag==1){
                mRlDayBill.setVisibility(View.VISIBLE);

            }
        }
    }
    /**
     * Both handlers reload the profile only on success; a failed update leaves the views as they
     * were.
     */
    @Override
    public void onRegisterMsgReceiver() {
        //更改头像
        registerMsgReceiver("/user/head/portrait/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if(isMsgOK(msg)){
                    loadPatientInfo();
                }
            }
        });

        //更改用户
        registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
               if(isMsgOK(msg)){
                   loadPatientInfo();
               }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_header://点击头像，编辑用户信息
               Intent intent=new Intent();
                intent.setClass(mActivity, UserInfoEditActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_identity://选择身份
                Intent intentIdentity = new Intent(mActivity, SelectIdentityActivity.class);
                // Passes the current role flag under the key tag, or null when no user has been
                // loaded.
                intentIdentity.putExtra("tag", mUserInfo != null ? mUserInfo.getRoleFlag() : null);
                startActivity(intentIdentity);
                break;

            case R.id.rl_user_phone:
                Intent intentPhone=new Intent();
                intentPhone.setClass(mActivity, UpdatePhoneActivity.class);
                startActivity(intentPhone);
                break;
            case R.id.rl_summary:
                Intent intentSummary = new Intent();
                intentSummary.setClass(mActivity, TaskSummaryListActivity.class);
                startActivity(intentSummary);
                break;
            case R.id.rl_my_order:
                Intent intentMyOrder = new Intent();
                intentMyOrder.setClass(mActivity, MyOrderActivity.class);
                startActivity(intentMyOrder);
                break;
            case R.id.btn_chat:
                // The chat uses the IM id and name of the user last loaded by loadPatientInfo;
                // nothing happens if RongIM has no instance.
                if(RongIM.getInstance()!=null)
                {
                    RongIM.getInstance().startPrivateChat(mActivity, mUserInfo.getImUserId(), mUserInfo.getName());
                }
                break;
            // This row can only be clicked when loadPatientInfo has left it visible through the
            // finance flag.
            case R.id.rl_day_bill:
                Intent intentDayBills=new Intent();
                intentDayBills.setClass(mActivity, DailyBillsListActivity.class);
                startActivity(intentDayBills);
                break;
            case R.id.rl_setting:
                startActivity(new Intent(mActivity, Setting.class));
                break;
        }
    }
}
