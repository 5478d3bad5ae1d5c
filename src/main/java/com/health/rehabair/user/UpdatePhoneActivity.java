/*
 * Lets the logged-in user change their phone number: type an 11-character number, request a code,
 * type the 4-character code, then submit. Two text watchers cap input length and grey out or
 * enable the code and change buttons, while a Handler counts down 60 seconds after each code
 * request. The code button's tag is non-null while that countdown runs, which stops the number
 * watcher from enabling the button early. The change request goes through the user manager, and
 * its reply on "/user/phone/update" hides the wait dialog, shows a tip and, on success, logs out.
 */
package com.health.rehabair.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.system.PhoneParam;
import com.jalvofen.health.core.domain.user.UserInfo;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTVCurrentPhone, mTVChoseCountryNum, mGetCode, mChangePhone, mTVChoseCountryName;
	private EditText mNumber, mCode;
	private LinearLayout mRlChoseCountry;
	/**
	 * onActivityResult reads the country name and number extras only for results that carry this
	 * request code and RESULT_OK.
	 */
	public static final int REQUEST_CODE_TO_COUNTRY_CODE = 1000;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		mContext = this;
		mRlChoseCountry = (LinearLayout) findViewById(R.id.rl_chose_country);
		mRlChoseCountry.setOnClickListener(this);
		mTVChoseCountryNum = (TextView) findViewById(R.id.tv_chose_country_num);
		mTVChoseCountryName = (TextView) findViewById(R.id.tv_chose_country_name);
		// onClick sends this label's text as the country code with the code request.
		mTVChoseCountryNum.setText(R.string.country_code_china);

		TitleBar _bar = (TitleBar) findViewById(R.id.title_bar);
		_bar.setTitle(R.string.change_phone);
		_bar.setLeftTool(1);
		_bar.setOnBackListener(new TitleBar.OnBackListener() {

			@Override
			public void onBack(View iv) {
				finish();
			}
		});

		mTVCurrentPhone = (TextView) findViewById(R.id.current_phone);
		mNumber = (EditText) findViewById(R.id.et_number);
		mGetCode = (TextView) findViewById(R.id.btn_getcode);
		mGetCode.setOnClickListener(this);
		mCode = (EditText) findViewById(R.id.et_code);
		mChangePhone = (TextView) findViewById(R.id.btn_changephone);
		mChangePhone.setOnClickListener(this);

		UserInfo userInfo = MyEngine.singleton().getConfig().getUserInfo();
		mTVCurrentPhone.setText(mContext.getString(R.string.you_current_number) + userInfo.getPhone());

		// 监听文本输入继而判断
		mNumber.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mNumber.getSelectionStart();
				editEnd = mNumber.getSelectionEnd();
				// Caps input at 11 characters by deleting the characters just before the cursor,
				// which are the ones just typed. setText fires this watcher again, and then the
				// length is within the cap.
				if (s.length() > 11) {
					// Example: typing at the end of an 11-character number leaves the cursor at
					// 12, giving _extra 1 and _index 11, so the character at 11 is removed and the
					// cursor goes back to 11. Math.max keeps _index at 0 or above when more text
					// was added than lies before the cursor.
					int _extra = s.length() - 11;
					int _index = Math.max(editStart - _extra, 0);
					s.delete(_index, _index + _extra);
					mNumber.setText(s);
					mNumber.setSelection(_index);
				}

				// Any length other than 11 greys out both buttons; only the code watcher enables
				// the change button again.
				if (s.length() != 11) {
					mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
					mGetCode.setClickable(false);
					mChangePhone.setBackgroundResource(R.drawable.login_gray_bg);
					mChangePhone.setClickable(false);
				} else {
					// A set tag means the countdown is still running, so reaching 11 characters
					// leaves the code button disabled until the Handler clears the tag.
					if (mGetCode.getTag() == null) {
						mGetCode.setBackgroundResource(R.drawable.login_blue_bg);
						mGetCode.setClickable(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// 监听验证码部分
		mCode.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mCode.getSelectionStart();
				editEnd = mCode.getSelectionEnd();
				// Same cap as the number field, at 4 characters: a fifth character typed at the
				// end gives _extra 1 and _index 4, and that character is removed.
				if (s.length() > 4) {
					int _extra = s.length() - 4;
					int _index = Math.max(editStart - _extra, 0);
					s.delete(_index, _index + _extra);
					mCode.setText(s);
					mCode.setSelection(_index);
				}
				if (s.length() != 4) {
					mChangePhone.setBackgroundResource(R.drawable.login_gray_bg);
					mChangePhone.setClickable(false);
				} else {
					// Enabled on code length alone; onClick checks the number again with
					// isValidPhoneNum.
					mChangePhone.setBackgroundResource(R.drawable.login_blue_bg);
					mChangePhone.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		String _countryNum = mTVChoseCountryNum.getText().toString().trim();
		switch (view.getId()) {
		case R.id.btn_getcode:
			Message _msg = Message.obtain();
			// arg1 holds the seconds left. The first message comes after 1 second and shows "60s",
			// each one schedules the next with one less, and the one carrying 0 restores the
			// button about 61 seconds after the tap.
			_msg.arg1 = 60;
			mHandler.sendMessageDelayed(_msg, 1000);
			mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
			mGetCode.setClickable(false);
			mGetCode.setTag(1);
			// The number is sent as typed, without trimming.
			requestCheckPhone(_countryNum, mNumber.getText().toString());
			break;
		case R.id.btn_changephone:
			// The wait dialog is shown before validation, so the invalid-number branch has to hide
			// it again.
			showWaitDialog();
			PhoneParam param = new PhoneParam();
			String phone = mNumber.getText().toString().trim();
			if (!Utils.isValidPhoneNum(phone)) {
				Constant.showTipInfo(this, R.string.str_invalid_phone);
				hideWaitDialog();
				return;
			}
			param.setUid(MyEngine.singleton().getConfig().getUID() + "");
			param.setPhone(phone);
			param.setZoneCode("86");
			param.setCheckCode(mCode.getText().toString());
			MyEngine.singleton().getUserMgr().changePhone(param);
			break;
		}
	}

	private void requestCheckPhone(String countryNum, String phone) {
		MyEngine.singleton().getUserMgr().check(countryNum, phone);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TO_COUNTRY_CODE && resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			String name = b.getString("countryName");
			String num = b.getString("countryNumber");
			mTVChoseCountryNum.setText(num);
			mTVChoseCountryName.setText(name);
		}
	}

	/**
	 * 60秒倒计时
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At 0 the button is enabled again whenever the number field is non-empty, not only at
			// 11 characters, and its label and tag are reset.
			if (msg.arg1 == 0) {
				if (!TextUtils.isEmpty(mNumber.getText().toString())) {
					mGetCode.setBackgroundResource(R.drawable.login_blue_bg);
					mGetCode.setClickable(true);
				} else {
					mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
					mGetCode.setClickable(false);
				}
				mGetCode.setText(R.string.verification);
				mGetCode.setTag(null);
				return;
			}

			// Shows the remaining seconds and schedules the next tick one second later with one
			// less.
			mGetCode.setText(msg.arg1 + "s");
			Message _msg = Message.obtain();
			_msg.arg1 = msg.arg1 - 1;
			mHandler.sendMessageDelayed(_msg, 1000);
		};
	};

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so the Handler does not update views after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRegisterMsgReceiver() {
		super.onRegisterMsgReceiver();
		registerMsgReceiver("/user/phone/update", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				// Every reply hides the wait dialog that was shown when the change was submitted.
				hideWaitDialog();
				if (isMsgOK(msg)) {
					Constant.showTipInfo(mContext, R.string.change_success);

					// A successful change ends the session, unless the config already reports a
					// logout.
					if (!MyEngine.singleton().getConfig().isLogout()) {
						MyEngine.singleton().getUserMgr().logout();
					}
					return;
				}

				if (isMsgError(msg)) {
					BaseRes baseRes = (BaseRes) msg.obj;
					switch (baseRes.getStatus()) {
					default:
						break;
					}
					// Every error status ends in the same failure tip.
					Constant.showTipInfo(mContext, R.string.change_fail);
					return;
				}
			}
		});
	}
}
