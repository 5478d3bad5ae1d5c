/*
 * Lets the user switch between the USER and FRIEND roles, with a mark next to the chosen one.
 * initData sets the marks from the "tag" extra. A click moves the mark, sends the new role to the
 * server and shows a wait dialog, and the /user/info/update reply either closes the screen with a
 * tip or restores the marks. Switching to FRIEND is allowed only when the cached friend list holds
 * someone whose role flag is USER.
 */
package com.health.rehabair.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.user.engine.MyEngine;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.List;

public class SelectIdentityActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectIdentityActivity";

    private RelativeLayout mRlUser;
    private RelativeLayout mRlFriend;
    private ImageView mIvUser;
    private ImageView mIvFriend;
    /**
     * Role value sent to the server; starts as the "tag" extra and changes on each accepted click.
     */
    private int identityFlag;

    /**
     * Becomes true when a USER-role friend is found and stays true for the life of the screen.
     */
    private boolean haveVipFriend = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_identity);
        // Views must be found before initData shows or hides their marks.
        initView();
        initData();
        setListener();
    }

    protected void initView() {
        initTitle("选择身份");
        mRlUser = (RelativeLayout) findViewById(R.id.rl_user);
        mRlFriend = (RelativeLayout) findViewById(R.id.rl_friend);
        mIvUser = (ImageView) findViewById(R.id.iv_user_select);
        mIvFriend = (ImageView) findViewById(R.id.iv_friend_select);
    }

    protected void initData() {
        // 获取当前的标签，-1 为默认状态
        identityFlag = getIntent().getIntExtra("tag", -1);
        // No "tag" (-1) means no role is chosen yet, so both marks are hidden. Values other than
        // -1, USER or FRIEND leave the marks as the layout sets them.
        if (identityFlag == -1) {
            mIvUser.setVisibility(View.GONE);
            mIvFriend.setVisibility(View.GONE);

        } else if (identityFlag == BizConsts.AppUserRoleEnum.USER.getValue()) {
            mIvUser.setVisibility(View.VISIBLE);
            mIvFriend.setVisibility(View.GONE);
        } else if (identityFlag == BizConsts.AppUserRoleEnum.FRIEND.getValue()) {
            mIvUser.setVisibility(View.GONE);
            mIvFriend.setVisibility(View.VISIBLE);
        }
    }

    protected void setListener() {
        mRlUser.setOnClickListener(this);
        mRlFriend.setOnClickListener(this);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The dialog is hidden on any reply, but the screen closes only on success. A
                // failure restores the marks of the role the screen was opened with.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    BaseConstant.showTipInfo(SelectIdentityActivity.this, R.string.change_success);
                    finish();
                } else if (isMsgError(msg)) {
                    // Besides the marks, initData also resets identityFlag to the extra's value.
                    initData();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        // Choosing USER needs no check, and clicking the role already marked still sends an
        // update.
        if (id == R.id.rl_user) {
            mIvUser.setVisibility(View.VISIBLE);
            mIvFriend.setVisibility(View.GONE);
            identityFlag = BizConsts.AppUserRoleEnum.USER.getValue();
        } else if (id == R.id.rl_friend) {

            // Scans FriendMgr's cached friends; a null or empty list leaves the switch refused.
            List<UserInfo> userInfos = MyEngine.singleton().getFriendMgr().getUserInfoList();
            if (userInfos != null && userInfos.size() > 0) {
                for (UserInfo user : userInfos) {
                    if ( user.getRoleFlag() == BizConsts.AppUserRoleEnum.USER.getValue()) {
                        haveVipFriend = true;
                    }
                }
            }

            // A refused switch returns before any mark change or request.
            if(!haveVipFriend){
                BaseConstant.showTipInfo(this, "您没有相关的亲友，不能切换！");
                return;
            }

            mIvFriend.setVisibility(View.VISIBLE);
            mIvUser.setVisibility(View.GONE);
            identityFlag = BizConsts.AppUserRoleEnum.FRIEND.getValue();
        }
        // The mark changes before the server confirms. A failed update restores the old one.
        MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, identityFlag);
        showWaitDialog();
    }
}
