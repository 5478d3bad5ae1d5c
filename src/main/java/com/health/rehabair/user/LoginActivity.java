/*
 * Runs phone-number login with a verification code: the user picks a country code, types a number,
 * requests a code through the user manager and then logs in. A successful login reply requests
 * user info, and a matching user-info reply opens the main screen and finishes this one. Login
 * errors and failed user-info replies call doAuth, and the token reply retries login with the
 * current field values. mHandler drives the 60-second countdown on the get-code button, whose tag
 * marks a running countdown, while text watchers enable or disable both buttons from the field
 * lengths.
 */
package com.health.rehabair.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.engine.UserMgr;
import com.health.rehabair.user.utils.Constant;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mRlChoseCountry;
	private TextView mTVChoseCountryNum;
	private TextView mTVChoseCountryName;
	private EditText mETPhone;
	private EditText mETCode;
	private TextView mTVCode;
	private TextView mTvLogin;
	private String token;
	private int requestId;
	private int mPushPlatform = 0;
	/**
	 * Time of the last back press that showed the exit tip; it starts at 0, so the first press
	 * always shows the tip.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms of the tip exits the process: tip at t=0, a press
			// at 1500 exits, a press at 2500 only shows the tip again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Constant.showTipInfo(this, R.string.exit_app);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHandler != null) {

			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}


	private boolean canBank = false;
	private boolean becomeVip = false;
	private boolean canVipJump = false;
	/**
	 * 倒计时的handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 holds the seconds left; each message with N > 0 shows "Ns" and posts N - 1 one
			// second later, so a start of 60 shows 60s down to 1s and resets the button at 0,
			// about 61 seconds after the click.
			int countdown = msg.arg1;
			// At zero the code button is re-enabled only when the phone field is not empty, and
			// the tag is cleared so the phone watcher may enable it again.
			if (countdown == 0) {
				if (!TextUtils.isEmpty(mETPhone.getText().toString())) {
					mTVCode.setBackgroundResource(R.drawable.login_blue_bg);
					mTVCode.setClickable(true);
				} else {
					mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
					mTVCode.setClickable(false);
				}

				mTVCode.setText(R.string.verification);
				mTVCode.setTag(null);
			} else {
				// 设置TextView文本
				mTVCode.setText(countdown + "s");
				// 每秒发一次消息
				Message msg1 = Message.obtain();
				msg1.arg1 = countdown - 1;
				mHandler.sendMessageDelayed(msg1, 1000);
			}
		}

	};

	private void initViews() {
		mRlChoseCountry = (LinearLayout) findViewById(R.id.rl_chose_country);
		mRlChoseCountry.setOnClickListener(this);
		mTVChoseCountryNum = (TextView) findViewById(R.id.tv_chose_country_num);
		mTVChoseCountryName = (TextView) findViewById(R.id.tv_chose_country_name);
		String[] countryCodes = getResources()
				.getStringArray(R.array.CountryCodes);
		String countryKey = getResources().getConfiguration().locale
				.getCountry();

		String phoneCode = null;
		String countryName = null;
		// Each CountryCodes entry is split on commas as phone code, country key and name; the
		// first entry whose key equals the locale's country fills both labels, otherwise both
		// values stay null.
		for (int i = 0; i < countryCodes.length; i++) {
			String[] countryFields = countryCodes[i].split(",");
			if (countryFields[1].trim().equals(countryKey.trim())) {
				phoneCode = countryFields[0];
				countryName = countryFields[2];
				break;
			}
		}
		mTVChoseCountryName.setText(countryName);
		// The leading + is stripped again with substring(1) wherever this label is read back.
		mTVChoseCountryNum.setText("+" + phoneCode);

		mETPhone = (EditText) findViewById(R.id.user_edittext);
		mTVCode = (TextView) findViewById(R.id.click_identifying_code_Tv);
		mTVCode.setOnClickListener(this);
		mETCode = (EditText) findViewById(R.id.identifying_code_edittext);
		mETCode.setOnClickListener(this);

		mTvLogin = (TextView) findViewById(R.id.tv_login);
		mTvLogin.setOnClickListener(this);

		mETPhone.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			// Caps the number at 11 characters by deleting the characters before the cursor. The
			// code button is enabled only at exactly 11 characters.
			public void afterTextChanged(Editable s) {
				editStart = mETPhone.getSelectionStart();
				editEnd = mETPhone.getSelectionEnd();
				// Example: 11 digits with the cursor at the end and two more pasted give length
				// 13, extra 2, cursor 13, so indexes 11 to 13 are removed and the cursor set to
				// 11. setText runs this watcher again, and that pass sees length 11.
				if (s.length() > 11) {
					int extra = s.length() - 11;
					int tempSelection = Math.max(editStart - extra, 0);
					s.delete(tempSelection, tempSelection + extra);
					mETPhone.setText(s);
					mETPhone.setSelection(tempSelection);
				}

				// Outside 11 digits the code button is disabled, but login follows the code length
				// alone: enabled at exactly 4 code characters.
				if (s.length() != 11) {
					mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
					mTVCode.setClickable(false);
					mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle_not_check);
					mTvLogin.setClickable(false);
					if (mETCode.length() == 4){
						mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle);
						mTvLogin.setClickable(true);
					} else {
						mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle_not_check);
						mTvLogin.setClickable(false);
					}
				} else {
					// A non-null tag means a countdown is running, which keeps the button disabled
					// until the handler clears the tag.
					if (mTVCode.getTag() == null) {
						mTVCode.setBackgroundResource(R.drawable.login_blue_bg);
						mTVCode.setClickable(true);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		mETCode.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			public void afterTextChanged(Editable s) {
				editStart = mETCode.getSelectionStart();
				editEnd = mETCode.getSelectionEnd();
				// Removes the character just before the cursor, so typing a fifth character at the
				// end (cursor 5) deletes index 4 and leaves four characters.
				if (s.length() > 4) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart - 1;
					mETCode.setText(s);
					mETCode.setSelection(tempSelection);
				}

				// Login becomes clickable at exactly four code characters whatever the phone
				// length; onClick checks the number again.
				if (s.length() != 4) {
					mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle_not_check);
					mTvLogin.setClickable(false);
				} else {
						mTvLogin.setBackgroundResource(R.drawable.bg_button_gradient_color_circle);
						mTvLogin.setClickable(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

	}

	private void loginClick(String countryNum, String userName,
			String identifyingCode) {
		// The dialog is hidden by the login error branch or by the user-info reply.
		showWaitDialog();
		UserMgr userMgr = MyEngine.singleton().getUserMgr();
		userMgr.login(countryNum, userName, identifyingCode);
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver("/account/login", new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				Bundle info = msg.getData();

				String errorCode = info.getString("error_code", null);
				if (isMsgOK(msg)) {
					UserMgr userMgr = MyEngine.singleton().getUserMgr();

					// The id is matched against the user-info reply so only this request's reply
					// routes the user.
					requestId = userMgr.requestUserInfo();
				} else if (isMsgError(msg)) {
					hideWaitDialog();
					if (errorCode != null) {
						// Error codes E00005 and E00012, or no error code, trigger doAuth. The
						// token reply below then retries login with the current fields. Other codes show their
						// message.
						if (errorCode.equals("E00005")
								|| errorCode.equals("E00012")) {
							MyEngine.singleton().doAuth();
						} else {
							Constant.showError(LoginActivity.this, msg);
						}
					} else {
						MyEngine.singleton().doAuth();
					}
				}
			}

		});

		registerMsgReceiver("/oauth/token/get", new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				if (isMsgOK(msg)) {
					// Reads the country code without its leading +, as in onClick; an empty phone
					// or code field ends the retry silently.
					String mobile = mTVChoseCountryNum.getText().toString()
							.trim().substring(1);
					String userName = mETPhone.getText().toString().trim();
					String identifyingCode = mETCode.getText().toString()
							.trim();
					if (TextUtils.isEmpty(userName)
							|| TextUtils.isEmpty(identifyingCode)) {
						return;
					}

					showWaitDialog();

					UserMgr userMgr = MyEngine.singleton().getUserMgr();

					userMgr.login(mobile, userName, identifyingCode);
				}
			}

		});

		registerMsgReceiver("/user/info/get", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				// The dialog is hidden before the id check, so a reply for another request also
				// hides it.
				hideWaitDialog();

				Bundle info = msg.getData();
				int replyRequestId = info.getInt("requestId", 0);
				if (requestId != replyRequestId) {
					return;
				}
				if (isMsgOK(msg)) {
					//第一次登陆 修改推送设备 ID
					MyEngine.singleton().getUserMgr()
							.updatePushClient(LoginActivity.this, false);
					Intent it = new Intent();

					// Only when user info is stored does it open the main screen, report the app
					// opening and finish this instance and any other tracked LoginActivity;
					// canBank is false at the check, so this branch always finishes.
					if (MyEngine.singleton().getConfig().getUserInfo() != null) {
						canBank = false;
						
						it.setClass(LoginActivity.this, MainActivityNew.class);
						startActivity(it);
						BaseEngine.singleton().getSystemMgr().systemAppUsingOpen();
						if (!canBank) {
							AppManager.getInstance().finishActivity(
									LoginActivity.class);
							finish();
						}
					}
				} else {
					// Any reply that is not OK lands here: doAuth is requested and the error
					// shown, and the token reply then retries login.
					MyEngine.singleton().doAuth();

					Constant.showError(LoginActivity.this, msg);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Country code from the label without its leading +; substring(1) needs at least one
		// character, which initViews always sets.
		String countryNum = mTVChoseCountryNum.getText().toString().trim()
				.substring(1);
		int id = v.getId();
		String userName;
		switch (id) {
		// 获取验证码按钮
		case R.id.click_identifying_code_Tv:
			userName = mETPhone.getText().toString().trim();
			// The number is validated only when the country code equals
			// R.string.country_code_china; other codes are sent as typed.
			if (!TextUtils.isEmpty(countryNum)
					&& countryNum.equals(getString(R.string.country_code_china))) {
				if(!Utils.isValidPhoneNum(userName)){
					Constant.showTipInfo(this, R.string.str_invalid_phone);
					return;
				}
			}
			// Starts the countdown at 60 with the first tick one second later, disables the code
			// button and tags it so the phone watcher won't re-enable it until the handler clears
			// the tag.
			mTvLogin.setBackgroundResource(R.drawable.login_gray_bg);
			Message msg = Message.obtain();
			msg.arg1 = 60;
			// 发送一个消息
			mHandler.sendMessageDelayed(msg, 1000);

			mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
			mTVCode.setClickable(false);
			mTVCode.setTag(1);
			// 获取验证码
			requestCheckPhone(countryNum, userName);

			break;
		// 登录按钮
		case R.id.tv_login:
			userName = mETPhone.getText().toString().trim();
			String identifyingCode = mETCode.getText().toString().trim();

			if (TextUtils.isEmpty(userName)) {
				Constant.showTipInfo(this, R.string.str_input_phone_tip);
				return;
			}
			// An invalid number only shows a tip and falls through to break; login is sent only
			// when the number is valid and the code is not empty.
			if (!Utils.isValidPhoneNum(userName)){
				Constant.showTipInfo(this, R.string.str_invalid_phone);
			}else if (TextUtils.isEmpty(identifyingCode)) {
				Constant.showTipInfo(this, R.string.str_input_check_code_tip);
				return;
			} else {
				// 登录
				loginClick(countryNum, userName, identifyingCode);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param countryNum
	 * @param phoneNum
	 */
	public void requestCheckPhone(String countryNum, String phoneNum) {
		// Hands the country code, already without its +, and the trimmed number to the user
		// manager's check.
		UserMgr userMgr = MyEngine.singleton().getUserMgr();

		userMgr.check(countryNum, phoneNum);
	}

}
