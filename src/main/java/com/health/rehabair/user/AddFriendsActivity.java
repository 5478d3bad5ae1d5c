/*
 * Checks the typed phone number, asks the friend manager to bind it, and waits for the
 * API_FRIEND_BIND reply, which closes the screen on success. The invite button instead shares a
 * link through the system chooser.
 */
package com.health.rehabair.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.user.api.IFriend;

/**
 * Binds a relative or friend by phone number, or shares the invitation page with one.
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        initTitle(getString(R.string.str_add_friends));
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                String phone = mEtPhone.getText().toString().trim();
                // An invalid number shows a hint and nothing is sent.
                if (!Utils.isValidPhoneNum(phone)) {
                    Constant.showTipInfo(this, R.string.str_hint_friend_phone);
                    return;
                }
                // The wait dialog stays up until the bind reply reaches the receiver below.
                showWaitDialog();
                MyEngine.singleton().getFriendMgr().requestFriendBind(phone);
                break;
            case R.id.btn_invite:
                // Plain text carrying the invite link, offered to any app that accepts
                // ACTION_SEND.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, Constant.INVITE_URL);
                startActivity(Intent.createChooser(intent, getString(R.string.str_invite_friends)));
                break;
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(IFriend.API_FRIEND_BIND, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // On success a tip shows and the screen closes. Otherwise the reply's error is
                // shown and the number can be edited and sent again.
                if (isMsgOK(msg)) {
                    Constant.showTipInfo(AddFriendsActivity.this, R.string.str_add_success);
                    finish();
                } else {
                    Constant.showError(AddFriendsActivity.this, msg);
                }
            }
        });
    }
}
