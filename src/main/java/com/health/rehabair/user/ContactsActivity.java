/*
 * Shows a RecyclerView of contacts in one of two modes, chosen by the intent's boolean "tag"
 * extra. Share mode lists doctors and friends, and tapping one sends the intent's "data" text to
 * that contact as a private IM message. Friends mode lists the friends of the user in the "id"
 * extra and ignores taps. initViews fires the requests through the friend manager. The
 * "/friend/user/show" and "/friend/doctor/show" receivers set userEnd and doctorEnd, and
 * updateList builds the adapter only once every request the mode needs has succeeded.
 */
package com.health.rehabair.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.adapter.ConstantsAdapter;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.ConstantsItem;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.im.SendMessageUtil;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity implements ConstantsAdapter.OnRecyclerViewItemClickListener{

    private RecyclerView mRvConstants;
    private List<ConstantsItem> mConstantsItems;
    /**
     * Each flag turns true once its request succeeds and is never reset; updateList reads them to
     * know when every needed list has arrived.
     */
    private boolean userEnd = false;
    private boolean doctorEnd = false;
    private boolean isFriendsContact = false;
    /**
     * Text that share mode sends to the tapped contact.
     */
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initViews();
    }

    private void initViews() {
        mRvConstants = (RecyclerView) findViewById(R.id.rv_constants);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvConstants.setLayoutManager(linearLayoutManager);
        Intent intent = getIntent();
        data = intent.getStringExtra("data");
        isFriendsContact = intent.getBooleanExtra("tag", false);
        String roomId = intent.getStringExtra("id");
        // Both flags are still false here, so this call returns at once; the list is built later
        // by the message receivers.
        updateList();
        if (!isFriendsContact){
            initTitle("选择分享对象");
            MyEngine.singleton().getFriendMgr().requestFriendDoctor();
        }else {
            initTitle("亲友");
        }
        MyEngine.singleton().getFriendMgr().requestFriendUser(roomId);

    }

    private void updateList() {
        // Friends mode waits only for the user list, share mode for both. Example in share mode:
        // if the user reply comes first, userEnd is true and doctorEnd false, so this returns; the
        // doctor reply then builds the list.
        if (!userEnd || (!doctorEnd && !isFriendsContact))
            return;
        // Share mode lists the doctors and the user's own friends; friends mode only the given
        // user's friends.
        List<DoctorInfo> doctorInfoList = isFriendsContact ? null : MyEngine.singleton().getFriendMgr().getDoctorInfoList();
        List<UserInfo> userInfoList = isFriendsContact ? MyEngine.singleton().getFriendMgr().getFriendUserInfoList()
                : MyEngine.singleton().getFriendMgr().getUserInfoList();
        // Each call rebuilds the list and sets a new adapter. Headers use type 0, doctors 1 and
        // users 2. With one doctor and two friends, the positions are header 0, doctor 1, header 2
        // and friends 3 and 4.
        mConstantsItems = new ArrayList<>();
        if ( doctorInfoList != null && doctorInfoList.size() > 0){
            mConstantsItems.add(new ConstantsItem("医院及医生",0));
            for (DoctorInfo doctorInfo : doctorInfoList) {
                mConstantsItems.add(new ConstantsItem(doctorInfo,1));
            }
        }
        if (userInfoList != null && userInfoList.size() > 0) {
            mConstantsItems.add(new ConstantsItem("亲友及好友", 0));
            for (UserInfo userInfo : userInfoList) {
                mConstantsItems.add(new ConstantsItem(userInfo,2));
            }
        }
        ConstantsAdapter adapter = new ConstantsAdapter(this, mConstantsItems);
        adapter.setOnItemClickListener(this);
        mRvConstants.setAdapter(adapter);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/friend/user/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                   userEnd = true;
                   updateList();
                }else {
                    BaseConstant.showError(ContactsActivity.this, msg);
                }
            }
        });

        registerMsgReceiver("/friend/doctor/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    doctorEnd = true;
                    updateList();
                }else {
                    BaseConstant.showError(ContactsActivity.this, msg);

                }
            }
        });
    }

    @Override
    public void onDoctorItemClick(int position) {
        if (isFriendsContact) return;
        // position indexes mConstantsItems, headers included; the null check ignores items that
        // carry no doctor.
        DoctorInfo doctorInfo = mConstantsItems.get(position).mDoctorInfo;
        if (doctorInfo != null){
            // Sends the shared text to the doctor's IM user in a private conversation, then closes
            // the screen.
            new SendMessageUtil(this).sendP2PShoppingMessage(data,doctorInfo.getImUserId(), Conversation.ConversationType.PRIVATE);
            finish();
        }
    }

    @Override
    public void onUserItemClick(int position) {
        if (isFriendsContact) return;
        UserInfo userInfo = mConstantsItems.get(position).mUserInfo;
        if (userInfo != null){
            new SendMessageUtil(this).sendP2PShoppingMessage(data,userInfo.getImUserId(), Conversation.ConversationType.PRIVATE);
            finish();
        }
    }
}
