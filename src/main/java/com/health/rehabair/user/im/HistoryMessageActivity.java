/*
 * Shows past messages of the private conversation with the doctor stored in the engine config,
 * hosting ConversationFragmentEx with the intent's "type" and "id" extras as its arguments. The
 * fragment decides when to load. Local pages come straight to updateList, while server pages
 * arrive through the "/im/history/show" receiver, which then calls updateList. updateList makes
 * the adapter add messages in the given direction and always hides the wait dialog that the
 * fragment showed.
 */
package com.health.rehabair.user.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.im.IMMessageInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class HistoryMessageActivity extends BaseActivity {
	private String TAG = HistoryMessageActivity.class.getSimpleName();
	private String mTargetId;
	private TitleBar titleBar;
	private Conversation.ConversationType mConversationType;
	private ConversationFragmentEx fragment;
	private IMUserInfo imUserInfo;
	private IMUserInfo imDoctorInfo;
	public ConversationAdapterEx adapter;
	private int type;
	public static int forward = 1;

	private String archivesId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		imDoctorInfo = MyEngine.singleton().getConfig().getIMDoctorInfo();
		imUserInfo = MyEngine.singleton().getConfig().getIMUserInfo();
		// Without doctor info mTargetId stays null; the fragment URI built below does not use it.
		if (null != imDoctorInfo) {
			mTargetId = imDoctorInfo.getImUserId();
		}
		mConversationType = Conversation.ConversationType.PRIVATE;

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.str_history_message);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View view) {
				HistoryMessageActivity.this.finish();
			}
		});

		Intent intent = getIntent();
		// When opened from ConversationActivity's history button there are no extras, so type is 0
		// and archivesId is null.
		type = intent.getIntExtra("type", 0);
		archivesId = intent.getStringExtra("id");
		enterFragment(mConversationType, mTargetId);
	}

	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

		fragment = new ConversationFragmentEx();

		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("id", archivesId);
		fragment.setArguments(bundle);

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).build();
		fragment.setUri(uri);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.rong_content, fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The parameter hides the static forward field. Adapter exceptions are printed, and the
	 * finally block hides the wait dialog on every path. The fragment must already be attached,
	 * which enterFragment in onCreate ensures.
	 */
	public void updateList(int forward) {
		adapter = (ConversationAdapterEx) fragment.getMessageAdapter();
		try {
			adapter.addMessage(forward);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			hideWaitDialog();
		}
	}

	@Override
	public void onRegisterMsgReceiver() {
		// For server history replies, the list is filtered before the size check. An empty result
		// shows the "no more" tip; otherwise the adapter takes them in the request's direction.
		registerMsgReceiver("/im/history/show", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				if (isMsgOK(msg)) {
					ListRes listTemp = (ListRes) msg.obj;
					if (listTemp != null) {
						// The server list is filtered before the size check.
						List<IMMessageInfo> list = MyEngine.singleton().getIMMessageMgr().filterList(listTemp.getList());
						if (list.size() == 0) {
							Constant.showTipInfo(HistoryMessageActivity.this, R.string.str_history_message_nomore);
							hideWaitDialog();
						} else {
							// The direction comes from the reply's "forward" string, which
							// defaults to "0".
							updateList(Integer.parseInt(msg.getData().getString("forward", "0")));
						}
					} else {
						hideWaitDialog();
					}
				} else if (isMsgError(msg)) {
					hideWaitDialog();
					Constant.showError(HistoryMessageActivity.this, msg);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
