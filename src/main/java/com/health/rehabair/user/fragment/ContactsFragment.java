/*
 * Shows the contact list of friend doctors and friend users, built only after both friend requests
 * sent from initView have answered. The user and doctor reply handlers each set a flag and call
 * updateList, which builds a new adapter once both flags are true, with a header row before each
 * non-empty group. The user handler accepts only the reply to the latest request id, and a
 * successful bind asks for users again under a new id. Row clicks open a doctor or user page by
 * the row's position in that same list.
 */
package com.health.rehabair.user.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.health.client.common.BaseFragment;
import com.health.client.common.adapter.ConstantsAdapter;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.ConstantsItem;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.user.AddFriendsActivity;
import com.health.rehabair.user.DoctorInfoActivity;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.R;
import com.health.rehabair.user.UserInfoActivity;
import com.health.rehabair.user.UserInfoDetailActivity;
import com.health.rehabair.user.engine.MyEngine;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.user.api.IFriend;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements ConstantsAdapter.OnRecyclerViewItemClickListener {
    /**
     * Rows in adapter order: header rows (type 0), doctors (type 1), then users (type 2). Click
     * positions index straight into it, so it must be the list the current adapter was built from.
     */
    private List<ConstantsItem> mConstantsItems ;
    private RecyclerView mRvConstants;
    /**
     * userEnd and doctorEnd record that a user reply and a successful doctor reply have arrived,
     * and updateList does nothing until both are true. Neither is reset, so after the first build
     * every later reply rebuilds the list at once.
     */
    private  boolean userEnd=false;
    private  boolean doctorEnd=false;
    /**
     * Id returned by the latest requestFriendUser call; user replies that carry any other id are
     * ignored.
     */
    private int requestId;


    @Override
    protected void initView() {
        super.initView();
        initTitle("通讯录");
        mTitleBar.setRightTool(6, R.mipmap.ic_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddFriendsActivity.class);
              startActivity(intent);
            }
        });

        mRvConstants=(RecyclerView)findViewById(R.id.rv_constants);
        LinearLayoutManager llm=new LinearLayoutManager(mActivity);
        mRvConstants.setLayoutManager(llm);

        // Both flags are still false here, so this call builds nothing; the list first appears
        // from the reply handlers.
        updateList();
        // Doctors are requested first, then users, whose request id is kept so its reply can be
        // matched.
        MyEngine.singleton().getFriendMgr().requestFriendDoctor();
        //更新好友列表
        requestId = MyEngine.singleton().getFriendMgr().requestFriendUser(null);
    }
    private void updateList(){
        // Example: with two doctors and no users the list is one header and two doctor rows; with
        // both lists empty an empty adapter is set.
        if(userEnd&&doctorEnd){
           List<DoctorInfo> doctorInfoList= MyEngine.singleton().getFriendMgr().getDoctorInfoList();
            List<UserInfo> userInfoList=MyEngine.singleton().getFriendMgr().getUserInfoList();
            mConstantsItems=new ArrayList<>();
            if(doctorInfoList!=null&&doctorInfoList.size()>0){
                mConstantsItems.add(new ConstantsItem("医院及医生",0));
                for(DoctorInfo doctorInfo:doctorInfoList){
                    mConstantsItems.add(new ConstantsItem(doctorInfo,1));
                }
            }
            if(userInfoList!=null&&userInfoList.size()>0){
                mConstantsItems.add(new ConstantsItem("亲友列表",0));
                for(UserInfo userInfo:userInfoList){
                    mConstantsItems.add(new ConstantsItem(userInfo,2));
                }
            }
            // A new adapter is set on every rebuild rather than updating the old one, and this
            // fragment is its click listener.
            ConstantsAdapter adapter=new ConstantsAdapter(mActivity,mConstantsItems);
            adapter.setOnItemClickListener(this);
            mRvConstants.setAdapter(adapter);

        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/friend/user/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A reply without an id reads as 0.
                int msgRequestId = msg.getData().getInt("requestId",0);
                if (requestId != msgRequestId) return;

                // Set before the success check, so a failed user reply still lets the list build
                // from whatever the friend manager holds.
                userEnd=true;
                updateList();

                if (isMsgOK(msg)) {

                    UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
                    if(userInfo==null)
                    {
                        return;
                    }

                    //刷新patientname

                    if(userInfo.getRoleFlag()!=null&&userInfo.getRoleFlag()==0){
                        // For a current user with role flag 0, the other tabs are refreshed now
                        // that the friend users are loaded, since MeFragment.loadPatientInfo looks
                        // in that list for the bound patient. The casts assume MainActivityNew
                        // holds MainFragment at index 0 and MeFragment at index 3.
                        List<Fragment> fragments=((MainActivityNew)mActivity).getFragment();
                        if (fragments!=null&&fragments.size()>0)
                        {
                            MainFragment mainFragment=(MainFragment)fragments.get(0);
                            mainFragment.updateUserInfo();

                            MeFragment meFragment=(MeFragment)fragments.get(3);
                            meFragment.loadPatientInfo();
                        }

                    }
                } else {
                    BaseConstant.showError(mActivity, msg);
                }
            }
        });

        // A friend bound in AddFriendsActivity is listed at once: the list is asked for again.
        registerMsgReceiver(IFriend.API_FRIEND_BIND, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Replacing requestId also makes any reply to the older request be dropped.
                    requestId = MyEngine.singleton().getFriendMgr().requestFriendUser(null);
                }
            }
        });

        registerMsgReceiver("/friend/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {

                    // Only a successful reply sets doctorEnd; a failure shows the error and leaves
                    // the flag as it was.
                    doctorEnd=true;
                    updateList();

                } else {
                    BaseConstant.showError(mActivity, msg);
                }
            }
        });
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_contacts;
    }


    @Override
    public void onDoctorItemClick(int position) {
        Intent intent = new Intent(mActivity, DoctorInfoActivity.class);
        // Position counts header rows too, which works because it indexes the same list the
        // adapter shows.
        intent.putExtra("id", mConstantsItems.get(position).mDoctorInfo.getDoctorId());
        startActivity(intent);
    }

    @Override
    public void onUserItemClick(int position) {
        Intent intent = new Intent();
        UserInfo mUserInfo=mConstantsItems.get(position).mUserInfo;
        // Picking a patient stores them as the current user info before opening their page.
        // Other roles, and a user with no role, open the detail page without that change.
        if (mUserInfo.getRoleFlag() != null
                && mUserInfo.getRoleFlag() == BizConsts.AppUserRoleEnum.USER.getValue()) { //绑定患者

            BaseEngine.singleton().getConfig().setMyUserInfo(mUserInfo);
            intent.setClass(mActivity, UserInfoActivity.class);
            intent.putExtra("id", mConstantsItems.get(position).mUserInfo.getUserId());

        } else {
            intent.setClass(mActivity, UserInfoDetailActivity.class);
            intent.putExtra("id", mConstantsItems.get(position).mUserInfo.getUserId());
        }
        // Both branches pass the user id under the key id.
        startActivity(intent);
    }
}
