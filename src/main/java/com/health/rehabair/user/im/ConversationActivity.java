/*
 * Opens a one-to-one or group chat whose target id, conversation type and title come from the
 * launching intent's data URI, then puts the IM conversation fragment into the rong_content
 * container. handlePushIntent decides how to get there. It may reconnect with the stored IM token
 * first, send the user to Launcher, or attach the fragment at once, depending on where the intent
 * came from and the current connection status. A typing-status listener posts codes to mHandler,
 * which swaps the title between typing hints and the normal title. Both that listener and the
 * send-message listener are set in initViews and cleared in onDestroy.
 */
package com.health.rehabair.user.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.AppManager;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.Launcher;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.engine.UserMgr;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class ConversationActivity extends BaseListActivity implements RongIM.OnSendMessageListener {
	/**
	 * Message codes for mHandler: 0 restores the normal title through setPrivateActionBar, 1 shows
	 * the text-typing hint and 2 shows the voice-typing hint.
	 */
	public static final int SET_TARGET_ID_TITLE = 0;
	public static final int SET_TEXT_TYPING_TITLE = 1;
	public static final int SET_VOICE_TYPING_TITLE = 2;
	/**
	 * getMoreType reports TYPE_MORE to the base list activity.
	 */
	public static final int TYPE_VALUE = 0;
	public static final int TYPE_MORE_NOTICE = 1;
	public static final int TYPE_MORE = 2;
	private String TAG = ConversationActivity.class.getSimpleName();
	private String title;
	private String mTargetId;
	private TitleBar titleBar;
	private Conversation.ConversationType mConversationType;
	private ConversationFragment fragment;
	private Handler mHandler;
	private final String TextTypingTitle = "对方正在输入...";
	private final String VoiceTypingTitle = "对方正在讲话...";

	private RongIM.IGroupMemberCallback mMentionMemberCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		// With no data URI the method stops here, so no title bar listeners, handler or IM
		// listeners are set, and mConversationType stays null.
		if (intent == null || intent.getData() == null)
			return;
		mTargetId = intent.getData().getQueryParameter("targetId");// targetId

		// The uppercased last path segment must name an enum constant, for example
		// ".../conversation/private" gives PRIVATE. Conversation.ConversationType.valueOf throws
		// IllegalArgumentException for any other text.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
		title = intent.getData().getQueryParameter("title");// title

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View view) {
				ConversationActivity.this.finish();
			}
		});
		// Discussion chats get no history button; every other type gets one on the right of the
		// title bar.
		if (!mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
			titleBar.setRightTool(2);
			((Button) titleBar.setRightTool(2)).setText(R.string.str_history_message);
			titleBar.setOnNextListener(new TitleBar.OnNextListener() {
				@Override
				public void onNext(View view) {
					Intent intent = new Intent(ConversationActivity.this, HistoryMessageActivity.class);
					startActivity(intent);
				}
			});
		}
		// The title is set before the handler exists; SET_TARGET_ID_TITLE later calls the same
		// method to restore it after a typing hint.
		setPrivateActionBar(mTargetId);

		handlePushIntent(intent);

		// The handler is built on the thread running onCreate, so title changes posted from the
		// typing listener run on that thread.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case SET_TARGET_ID_TITLE:
						setPrivateActionBar(mTargetId);
						break;
					case SET_TEXT_TYPING_TITLE:
						titleBar.setTitle(TextTypingTitle);
						break;
					case SET_VOICE_TYPING_TITLE:
						titleBar.setTitle(VoiceTypingTitle);
						break;
				}
				// Every code is reported as handled, including unknown ones, so unmatched codes
				// simply do nothing.
				return true;
			}
		});

		RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
			@Override
			public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
				// Typing updates for any other conversation are ignored; only the type and target
				// parsed from the URI count.
				if (type.equals(mConversationType) && targetId.equals(mTargetId)) {
					int count = typingStatusSet.size();
					if (count > 0) {
						Iterator iterator = typingStatusSet.iterator();
						// Only the first status in the collection decides which hint is shown.
						TypingStatus status = (TypingStatus) iterator.next();
						String objectName = status.getTypingContentType();

						// The content type is compared with the object names declared in the
						// MessageTag annotations of TextMessage and VoiceMessage; any other
						// content type leaves the title as it is.
						MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
						MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);

						if (objectName.equals(textTag.value())) {
							mHandler.sendEmptyMessage(SET_TEXT_TYPING_TITLE);
						} else if (objectName.equals(voiceTag.value())) {
							mHandler.sendEmptyMessage(SET_VOICE_TYPING_TITLE);
						}
					} else {
						// An empty status set means typing has stopped, so the normal title comes
						// back.
						mHandler.sendEmptyMessage(SET_TARGET_ID_TITLE);
					}
				}
			}
		});

		// Each message this activity sends passes through onSend and onSent until onDestroy
		// removes the listener.
		RongIM.getInstance().setSendMessageListener(this);
		mListView = (ListView) findViewById(R.id.list);
	}

	private void handlePushIntent(Intent intent) {
		if (intent == null || intent.getData() == null)
			return;
		// Push-originated links use the "rong" scheme and carry an isFromPush parameter.
		if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null) {
			// isFromPush 为 true 时先重新连接，再加载会话
			if (intent.getData().getQueryParameter("isFromPush").equals("true")) {
				// When isFromPush is "true" the app always reconnects, whatever the current
				// connection status.
				showWaitDialog();
				enterActivity();
			} else {
				if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
					showWaitDialog();
					// While disconnected, system conversations are not opened here. Launcher
					// starts with the systemconversation flag and every activity is finished.
					if (intent.getData().getPath().contains("conversation/system")) {
						// 系统会话交给启动页处理
						Intent in = new Intent(ConversationActivity.this, Launcher.class);
						in.putExtra("systemconversation", true);
						startActivity(in);
						AppManager.getInstance().finishAllActivity();
						return;
					}
					enterActivity();
				} else {
					if (intent.getData().getPath().contains("conversation/system")) {
						Intent in = new Intent(ConversationActivity.this, Launcher.class);
						in.putExtra("systemconversation", true);
						startActivity(in);
						AppManager.getInstance().finishAllActivity();
						return;
					}
					// Already connected, so the fragment is attached at once with no wait dialog.
					enterFragment(mConversationType, mTargetId);
				}
			}
		} else {
			// 未连接时稍后重新连接，已连接则直接加载会话
			if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
				showWaitDialog();

				// For links that are not from a push, the reconnect is posted 300 ms later while
				// the wait dialog is showing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						enterActivity();
					}
				}, 300);

			} else {
				enterFragment(mConversationType, mTargetId);
			}
		}
	}

	private void enterActivity() {
		// The token is read from the engine config at call time. The value "default" sends the
		// user back to Launcher instead of connecting.
		String token = MyEngine.singleton().getConfig().getIMToken();// token
		if (token.equals("default")) {
			Log.e("Conversation_push", "push2");
			startActivity(new Intent(ConversationActivity.this, Launcher.class));
			AppManager.getInstance().finishAllActivity();
		} else {
			Log.e("Conversation_push", "push3");
			reconnect(token);
		}
	}

	/**
	 * Every callback hides the wait dialog. Success and error both attach the fragment, but an
	 * incorrect token only refreshes the cached profile, so no fragment is attached on that path.
	 */
	private void reconnect(String token) {

		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				hideWaitDialog();
				UserMgr userMgr = MyEngine.singleton().getUserMgr();
				if (userMgr.getIMUserInfo() != null) {
					// The cache entry is built from the current user's IM id, name and portrait
					// URI. This only happens when UserMgr has IM user info.
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(userMgr.getIMUserInfo().getImUserId(), userMgr.getIMUserInfo().getImUserName(), Uri.parse(userMgr.getIMUserInfo().getImPortrait())));
				}
				Log.e(TAG, "---onTokenIncorrect--");

			}

			@Override
			public void onSuccess(String userId) {
				Log.i(TAG, "---onSuccess--" + userId);
				hideWaitDialog();
				enterFragment(mConversationType, mTargetId);

			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				Log.e(TAG, "---onError--" + e);
				hideWaitDialog();
				enterFragment(mConversationType, mTargetId);
			}
		});
	}

	/**
	 * 加载会话页面 ConversationFragment
	 *
	 * @param mConversationType
	 *            会话类型
	 * @param mTargetId
	 *            目标 Id
	 */
	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

		fragment = new ConversationFragment();

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId).build();

		fragment.setUri(uri);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.rong_content, fragment);
		// commitAllowingStateLoss lets the transaction run from the asynchronous connect callbacks
		// even after the activity state has been saved, at the cost of that transaction possibly
		// being lost.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected String getLocalCacheDir() {
		return null;
	}

	@Override
	protected int getMoreType() {
		return TYPE_MORE;
	}

	/*
	 * 设置会话标题
	 */
	private void setPrivateActionBar(String targetId) {
		// There are three cases. An empty title shows the target id. The literal text "null" shows
		// the cached user name for the target, or leaves the title unchanged when there is no
		// cache entry or no target. Any other value is shown as given.
		if (!TextUtils.isEmpty(title)) {
			if (title.equals("null")) {
				String cacheName = null;
				if (!TextUtils.isEmpty(targetId)) {
					UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
					if (userInfo != null) {
						cacheName = userInfo.getName();
						titleBar.setTitle(cacheName);
					}
				}
			} else {
				titleBar.setTitle(title);
			}
		} else {
			titleBar.setTitle(targetId);
		}
	}

	@Override
	public void onRegisterMsgReceiver() {

	}

	@Override
	protected void onAvatarLoaded(View avatar, final int position, String priKey, Bitmap bitmap) {

	}

	@Override
	protected void onImageLoaded(View imageView, final int position, String priKey, int imageLoadState, Bitmap bitmap) {

	}

	@Override
	public void onDestroy() {
		// The typing listener is set through a static method and refers to this activity and its
		// handler, so it is cleared before destruction.
		RongIMClient.setTypingStatusListener(null);
		RongIM.getInstance().setSendMessageListener(null);
		super.onDestroy();
	}

	@Override
	public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
		return message;
	}

	@Override
	public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
		return false;
	}
}
