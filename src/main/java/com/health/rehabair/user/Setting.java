/*
 * Shows the app's about screen with its version, and routes taps to logout, an update check, the
 * phone-change screen or tap-timing threads. Logout first asks for confirmation in a dialog, then
 * calls the user manager and shows a wait dialog. An update check stores the id it returns, so the
 * version reply handler reacts only to the matching reply. Taps on the icon or the build line each
 * start a thread that writes the tap time into the shared times array at mTapIndex, then clears
 * both after 2.8 seconds.
 */
package com.health.rehabair.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.common.Definition;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.system.AppVersionInfo;

public class Setting extends BaseActivity implements View.OnClickListener {
	private ImageView mIvAppIcon;
	private TextView mTvVersionCode, mTvVersionBuild, mTvPhone,mTvUpdate;
	/**
	 * Slot in times for the next recorded tap; both tap threads read it, advance it and reset it
	 * to 0.
	 */
	int mTapIndex = 0;
	/**
	 * 点击时间记录
	 */
	long[] times = new long[100];
	/**
	 * Id of the last version check started here; replies carrying any other id are ignored.
	 */
	private int requestId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initViews();
	}

	private void initViews() {
        initTitle("关于" + getString(R.string.app_name));
        mTvVersionCode = (TextView) findViewById(R.id.tv_version_code);
        mTvVersionBuild = (TextView) findViewById(R.id.tv_version_build);

        mTvVersionCode.setText("V" + Utils.getVersion(this));
        mTvVersionBuild.setText("V" + Utils.getVersion(this) + " Build 20180823");

        mIvAppIcon = (ImageView) findViewById(R.id.iv_app_icon);
		mIvAppIcon.setOnClickListener(this);

		findViewById(R.id.tv_logout).setOnClickListener(this);
		findViewById(R.id.tv_update).setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		mTvVersionBuild.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_app_icon:
			new HideClick().start();
			break;
		case R.id.tv_logout:
			showCancelDlg();
			break;
		case R.id.tv_update:
			// Keeping the returned id lets onRegisterMsgReceiver tell this check's reply apart
			// from other replies on the same API.
			requestId = MyEngine.singleton().getSystemMgr().checkVersion(this, false);
			break;
			case R.id.tv_phone:
			startActivity(new Intent(this, UpdatePhoneActivity.class));
				break;
			case R.id.tv_version_build:
				new HideDeviceThread().start();
				break;
		default:
			break;
		}
	}

	private void showCancelDlg() {
		BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_setting_logout_sure, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {

			@Override
			public void onPositiveClick() {
				// Only the positive button acts; the negative callback does nothing.
				MyEngine.singleton().getUserMgr().logout();
				showWaitDialog();
			}

			@Override
			public void onNegativeClick() {

			}
		});

	}

	class HideClick extends Thread {
		@Override
		public void run() {
			// Taps that come within 2.8 seconds of each other fill consecutive slots, because each
			// thread resets the index only after its sleep.
			times[mTapIndex] = System.currentTimeMillis();
			if (times[1] - times[0] < 200 && times[2] - times[1] < 200 && times[3] - times[2] > 1 * 1000 && times[3] - times[2] < 2 * 1000 && times[4] - times[3] < 200 && times[5] > 0) {
			}
			mTapIndex++;
			try {
				Thread.sleep(2800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// After the sleep the index is reset and the array replaced, so 2.8 seconds after any
			// tap the whole record is cleared, including taps recorded by the other thread.
			if (mTapIndex > 0) {
				mTapIndex = 0;
				times = new long[100];
			}
			super.run();

		}
	}

	class HideDeviceThread extends Thread {
		@Override
		public void run() {
			times[mTapIndex] = System.currentTimeMillis();
			if (times[1] - times[0] < 200 && times[2] - times[1] < 200 && times[3] - times[2] > 1 * 1000 && times[3] - times[2] < 2 * 1000 && times[4] - times[3] < 200 && times[5] > 0) {
			}
			mTapIndex++;
			try {
				Thread.sleep(2800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mTapIndex > 0) {
				mTapIndex = 0;
				times = new long[100];
			}
			super.run();
		}
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver(CommonAPI.API_SYSTEM_APP_VERSION_NEWEST_GET, new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				// A reply without a requestId reads as 0.
				int requestId = msg.getData().getInt("requestId", 0);
				if (Setting.this.requestId != requestId)
					return;
				if (isMsgOK(msg)) {
					InfoRes<AppVersionInfo> infoRes = (InfoRes<AppVersionInfo>) msg.obj;
					int updateFlag = infoRes.getInfo().getUpdateFlag();
					// Only the "no update" and "general update" flags show the already-newest tip;
					// any other flag shows nothing from this handler.
					if (updateFlag == Definition.APP_UPDATE_NO || updateFlag == Definition.APP_UPDATE_GENERAL) {
						Constant.showTipInfo(Setting.this, getString(R.string.str_update_newest));
					}
				} else if (isMsgError(msg)) {
					Constant.showTipInfo(Setting.this, getString(R.string.str_update_check_fail));
				}
			}
		});
	}
}
