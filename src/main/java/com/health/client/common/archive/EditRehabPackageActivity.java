/*
 * Screen for creating or editing a rehab package. An intent flag selects add or edit mode,
 * loadRehabPackageInfo fills the rows, and tapping an editable row opens an input dialog that
 * writes both the row text and addRehabPackage. Saving validates the displayed texts, sends an add
 * or update request through the rehab package manager and shows a wait dialog. Replies arrive
 * through the message receivers registered in onRegisterMsgReceiver, which hide the dialog,
 * request a fresh package list and close the screen. Dose fields are shown in units of 15 and
 * stored multiplied by 15. In the VIP user client type the save button is hidden and row taps are
 * ignored.
 */
package com.health.client.common.archive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.TimeUtil;
import com.health.client.common.view.BaseDialog;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

public class EditRehabPackageActivity extends BaseActivity implements
		View.OnClickListener {
	TextView tvPackageName;
	TextView tvExecuteStatus;
	TextView tvPackageDate;
	TextView tvTotalU;
	TextView tvRemainUNumber;
	TextView tvTotalDay;
	TextView tvRemainDayNumber;
	TextView tvCurativeCount;
	RelativeLayout viewName;
	RelativeLayout viewStatus;
	RelativeLayout viewDate;
	RelativeLayout viewTotalUCount;
	RelativeLayout viewRemainUNumber;
	RelativeLayout viewDayNumber;
	RelativeLayout viewRemainDayNumber;
	RelativeLayout viewCurativeCount;

	/**
	 * Taken from the rehab_package_flag extra; it decides between the add request and the update
	 * request on save.
	 */
	private boolean isAddPackageFlag;
	/**
	 * Set to true on any confirm in the input dialog and never reset, so afterwards Back asks
	 * before discarding.
	 */
	private boolean isChange = false;
	private RehabPackage rehabPackage;
	/**
	 * The object sent on save. In edit mode it is the same reference as rehabPackage, so dialog
	 * edits change the instance that came from the intent.
	 */
	private RehabPackage addRehabPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_package);
		// Must follow setContentView, because initView looks up views in that layout.
		initView();
	}

	private void initView() {
		initTitle(getString(R.string.edit_package));
		TextView saveView = (TextView) mTitleBar.setRightTool(2);
		if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
			saveView.setVisibility(View.GONE);
		}
		saveView.setText(getString(R.string.save));
		saveView.setTextColor(Color.parseColor("#FFB858"));
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseEngine.singleton().getConfig()
						.getUserInfo();
				// The current user's id is stamped on the package each time save is pressed.
				String userId = (BaseEngine.singleton().getConfig()
						.getMyUserInfo()).getUserId();
				addRehabPackage.setUserId(userId);
				// Validation reads the displayed row texts, not addRehabPackage. The checks run in
				// order (name, total, days, daily max), and only the first failure shows a tip.
				String name = tvPackageName.getText().toString();
				String totalU = tvTotalU.getText().toString();
				String date = tvTotalDay.getText().toString();
				String curativeCount = tvCurativeCount.getText().toString();

				if (TextUtils.isEmpty(name)) {
					BaseConstant.showTipInfo(EditRehabPackageActivity.this,
							"请填写套餐名称");
					return;
				} else if (Integer.parseInt(totalU) == 0) {
					BaseConstant.showTipInfo(EditRehabPackageActivity.this,
							"请填写总治疗量");
					return;
				} else if (Integer.parseInt(date) == 0) {
					BaseConstant.showTipInfo(EditRehabPackageActivity.this,
							"请填写总天数");
					return;
				} else if (Integer.parseInt(curativeCount) == 0) {
					BaseConstant.showTipInfo(EditRehabPackageActivity.this,
							"请填写每日最大治疗量");
					return;
				}

				// The wait dialog opened here is closed only by the matching add or update
				// receiver.
				if (isAddPackageFlag) {

					BaseEngine.singleton().getRehabPackageMgr()
							.requestRehabPackageAdd(addRehabPackage);
					showWaitDialog();
				} else {
					BaseEngine.singleton().getRehabPackageMgr()
							.requestRehabPackageUpdate(addRehabPackage);
					showWaitDialog();
				}
			}
		});

		// Each row layout routes taps to this activity's onClick, and the paired TextView shows
		// its value.
		tvPackageName = (TextView) findViewById(R.id.tv_name);
		viewName = (RelativeLayout) findViewById(R.id.view_name);
		viewName.setOnClickListener(this);

		tvExecuteStatus = (TextView) findViewById(R.id.tv_execute_status);
		viewStatus = (RelativeLayout) findViewById(R.id.view_status);
		viewStatus.setOnClickListener(this);

		tvPackageDate = (TextView) findViewById(R.id.tv_package_date);
		viewDate = (RelativeLayout) findViewById(R.id.view_date);
		viewDate.setOnClickListener(this);

		tvTotalU = (TextView) findViewById(R.id.tv_total_U);
		viewTotalUCount = (RelativeLayout) findViewById(R.id.view_total_U_count);
		viewTotalUCount.setOnClickListener(this);

		tvRemainUNumber = (TextView) findViewById(R.id.tv_remain_U_number);
		viewRemainUNumber = (RelativeLayout) findViewById(R.id.view_remain_U_number);
		viewRemainUNumber.setOnClickListener(this);

		tvTotalDay = (TextView) findViewById(R.id.tv_day_number);
		viewDayNumber = (RelativeLayout) findViewById(R.id.view_day_number);
		viewDayNumber.setOnClickListener(this);

		tvRemainDayNumber = (TextView) findViewById(R.id.tv_remain_day_number);
		viewRemainDayNumber = (RelativeLayout) findViewById(R.id.view_remain_day_number);
		viewRemainDayNumber.setOnClickListener(this);

		tvCurativeCount = (TextView) findViewById(R.id.tv_curative_count);
		viewCurativeCount = (RelativeLayout) findViewById(R.id.view_curative_count);
		viewCurativeCount.setOnClickListener(this);

		tvRemainDayNumber = (TextView) findViewById(R.id.tv_remain_day_number);
		viewRemainDayNumber = (RelativeLayout) findViewById(R.id.view_remain_day_number);
		viewRemainDayNumber.setOnClickListener(this);

		tvCurativeCount = (TextView) findViewById(R.id.tv_curative_count);
		viewCurativeCount = (RelativeLayout) findViewById(R.id.view_curative_count);
		viewCurativeCount.setOnClickListener(this);

		// 该客户端类型下只读，隐藏保存按钮和编辑箭头
		if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
			saveView.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.iv_screen_name_arrow))
					.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.iv_total_U_arrow))
					.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.iv_curative_count_title_arrow))
					.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.iv_day_number_arrow))
					.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.iv_remain_U_number_arrow))
					.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.iv_remain_day_number_arrow))
					.setVisibility(View.INVISIBLE);
		}

		// Without the extra the flag defaults to false, which selects edit mode.
		Intent intent = getIntent();
		isAddPackageFlag = intent.getBooleanExtra("rehab_package_flag", false);
		if (isAddPackageFlag) {
			mTitleBar.setTitle(getString(R.string.add_package));
			// Runs before addRehabPackage is created, because the null branch only fills default
			// texts.
			loadRehabPackageInfo(null);
			addRehabPackage = new RehabPackage();
		} else {
			mTitleBar.setTitle(getString(R.string.edit_package));
			// The extra must hold a serializable RehabPackage. If it is missing, the method
			// returns here and the rows keep their layout defaults.
			rehabPackage = (RehabPackage) intent
					.getSerializableExtra("rehab_package_info");
			if (rehabPackage == null) {
				return;
			}
			loadRehabPackageInfo(rehabPackage);
			// Aliasing rather than copying, so unedited fields keep their original values when the
			// update is sent.
			addRehabPackage = rehabPackage;
		}
	}

	// 控制返回键时，是否继续退出
	@Override
	protected void back() {
		// Unsaved changes trigger a confirm dialog: the positive button finishes the screen, and
		// the negative one leaves it open.
		if (isChange) {
			BaseDialog.showCommonDialog(this, R.string.presentation,
					R.string.confirm_not_save, null, true, R.string.confirm,
					R.string.cancel, new BaseDialog.OnDlgClickListener() {
						@Override
						public void onPositiveClick() {
							finish();
						}

						@Override
						public void onNegativeClick() {

						}
					});
		} else {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void loadRehabPackageInfo(RehabPackage rehabPackage) {

		// Add-mode defaults: an empty name, status "未执行", the first ten characters of the current
		// time as the date, and zeros for every count.
		if (rehabPackage == null) {
			tvPackageName.setText("");
			tvExecuteStatus.setText("未执行");
			String nowTime = TimeUtil.getNowTime();
			String createTime = nowTime.substring(0, 10);
			tvPackageDate.setText(createTime);

			tvTotalDay.setText("0");
			// The remaining days row is a float, so it shows "0.0" rather than "0".
			tvRemainDayNumber.setText("0.0");

			tvTotalU.setText("0");
			tvRemainUNumber.setText("0");

			tvCurativeCount.setText("0");
		} else {
			// A null status leaves the status text as laid out. An unrecognised value hides the
			// status view instead of labelling it.
			Integer rehabPackageStatus = rehabPackage.getStatus();
			if (rehabPackageStatus != null) {
				if (rehabPackageStatus.intValue() == BizConsts.RehabPackageStatusEnum.NOSTART
						.getValue()) {
					tvExecuteStatus.setText("未执行");
				} else if (rehabPackageStatus.intValue() == BizConsts.RehabPackageStatusEnum.STARTING
						.getValue()) {
					tvExecuteStatus.setText("执行中");
				} else if (rehabPackageStatus.intValue() == BizConsts.RehabPackageStatusEnum.COMPLETE
						.getValue()) {
					tvExecuteStatus.setText("已完成");
				} else {
					tvExecuteStatus.setVisibility(View.GONE);
				}
			}

			String packageName = rehabPackage.getName();
			int totalDays = rehabPackage.getTotalCureDays();
			float surplusDays = rehabPackage.getSurplusCureDays();
			int totalCureDose = rehabPackage.getTotalCureDose();
			int residueCureDose = rehabPackage.getSurplusCureDose();
			int maxCureDose = rehabPackage.getMaxCureDose();
			if (!TextUtils.isEmpty(packageName)) {
				tvPackageName.setText(packageName);
			} else {
				tvPackageName.setText("");
			}

			tvPackageDate.setVisibility(View.GONE);
			// A negative day count shows an empty row.
			if (totalDays >= 0) {
				tvTotalDay.setText(totalDays + "");
			} else {
				tvTotalDay.setText("");
			}

			// Float concatenation always shows a decimal, for example 3 becomes "3.0" and 3.5
			// stays "3.5".
			tvRemainDayNumber.setText(surplusDays + "");

			// 治疗量按每单位15换算显示
			tvTotalU.setText(totalCureDose / 15 + "");
			// Integer division drops the remainder, so a dose of 40 shows 2. The remaining dose is
			// display-only and is never written back.
			tvRemainUNumber.setText(residueCureDose / 15 + "");
			tvCurativeCount.setText(maxCureDose / 15 + "");
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Client-type check comes first, so in the VIP client no row opens a dialog.
		if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
			return;
		}
		// Type codes: 1 is name, 2 is total units, 3 is total days, 4 is daily max units. The
		// status, date and remaining rows have empty branches and do nothing.
		if (id == R.id.view_name) {
			showInputDialog(tvPackageName, 1);
		} else if (id == R.id.view_status) {
		} else if (id == R.id.view_date) {
		} else if (id == R.id.view_total_U_count) {
			showInputDialog(tvTotalU, 2);
		} else if (id == R.id.view_remain_U_number) {
		} else if (id == R.id.view_day_number) {
			showInputDialog(tvTotalDay, 3);
		} else if (id == R.id.view_remain_day_number) {
		} else if (id == R.id.view_curative_count) {
			showInputDialog(tvCurativeCount, 4);
		} 
	}

	/**
	 * The type picks the dialog title, whether a number is required and which addRehabPackage
	 * field is written. A type outside 1 to 4 gets the bare "请输入" title and only updates the row
	 * text.
	 */
	public void showInputDialog(final TextView tvContent, final int type) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View dialogView = layoutInflater.inflate(R.layout.dialog_input_content,
				null);

		String inputContent = "";
		if (type == 1) {
			inputContent = "套餐名称";
		} else if (type == 2) {
			inputContent = "总治疗量";
		} else if (type == 3) {
			inputContent = "总天数";
		} else if (type == 4) {
			inputContent = "最大治疗量";
		}
		builder.setTitle("请输入" + inputContent).setView(dialogView);

		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText);
		String textContent = "";
		// The field is prefilled with the row's current text.
		textContent += tvContent.getText().toString();
		
		editText.setText(textContent);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// Captured as final so the posted Runnable can use it to move the cursor.
		final String triggerText = textContent;
		// Posted so it runs after the view is attached, which lets the soft keyboard open. It also
		// switches types 2 to 4 to the number keyboard and puts the cursor after the prefilled
		// text.
		editText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				if (type == 2 || type == 3|| type == 4) {// 总治疗量,总天数,最大治疗量
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				if (!TextUtils.isEmpty(triggerText)) {
					editText.setSelection(triggerText.length());
				}
			}
		});
		builder.setPositiveButton(
				getResources().getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						// Set before any check, so even empty or rejected input marks the screen
						// as changed.
						isChange = true;
						String inputContent = editText.getText().toString();
						// Empty input leaves both the row and the package untouched.
						if (!TextUtils.isEmpty(inputContent)) {
							
							// Non-name types must parse as an int. On failure a tip is shown and
							// nothing is written, though the dialog still closes.
							if (type != 1) {
								try {
									Integer.parseInt(inputContent);
								} catch (NumberFormatException e) {
									BaseConstant.showTipInfo(EditRehabPackageActivity.this,
											"请输入有效的数字");
									return;
								}
							}
							// The row keeps the raw input, while the package stores the scaled
							// dose. For example, entering 4 stores 60.
							tvContent.setText(inputContent);
							
							if (type == 1) { // 套餐名称
								addRehabPackage.setName(inputContent);
							} else if (type == 2) { // 总治疗量
								int totalCureDose = Integer.parseInt(inputContent);
								// Input above 143165576 overflows int when multiplied by 15 and
								// wraps to a negative number.
								addRehabPackage.setTotalCureDose(totalCureDose*15);
							} else if (type == 3) { // 总天数
								int totalDays = Integer.parseInt(inputContent);
								addRehabPackage.setTotalCureDays(totalDays);
							} else if (type == 4) { // 每日最大量
								int maxCureDose = Integer.parseInt(inputContent);
								addRehabPackage.setMaxCureDose(maxCureDose*15);
							}
						}
					}
				}).setNegativeButton(getResources().getText(R.string.cancel),
				null);
		builder.show();

	}

	// 控制返回键时，是否继续退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first ACTION_DOWN of Back is handled, so holding the key does not stack
		// dialogs. Back is always consumed; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Same prompt-or-finish rule as back().
			if (isChange) {
				BaseDialog.showCommonDialog(this, R.string.presentation,
						R.string.confirm_not_save, null, true,
						R.string.confirm, R.string.cancel,
						new BaseDialog.OnDlgClickListener() {
							@Override
							public void onPositiveClick() {
								finish();
							}

							@Override
							public void onNegativeClick() {

							}
						});
			} else {
				finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 接收返回消息
	@Override
	public void onRegisterMsgReceiver() {
		// The parent's receivers are registered first, and then the two result handlers are added.
		super.onRegisterMsgReceiver();

		registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_ADD,
				new BaseMsgLooper.OnMsgListener() {
					@Override
					public void onMsg(Message msg) {
						// Read from the message bundle; it may be null or empty, and in that case
						// no error tip is shown.
						String errorCode = msg.getData().getString("error_code");
						if (BaseActivity.isMsgOK(msg)) {
							hideWaitDialog();
							// 刷新管理套餐列表
							BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
							finish();
						} else if (BaseActivity.isMsgError(msg)) {
							hideWaitDialog();
							if(!TextUtils.isEmpty(errorCode)){
								// Code E00007 is the only one mapped to a message, which says a
								// package is still being executed. Any other code is shown as is.
								if(errorCode.equals("E00007")){
									BaseConstant.showTipInfo(EditRehabPackageActivity.this, "存在正在执行中的套餐,请执行完成后,再次进行添加!");
								}else {
									BaseConstant.showTipInfo(EditRehabPackageActivity.this, errorCode);
								}
							}
						}
					}
				});
		// Update results are handled like add results, except that every error code is shown
		// directly with no mapping and no empty check.
		registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_UPDATE,
				new BaseMsgLooper.OnMsgListener() {
					@Override
					public void onMsg(Message msg) {
						String errorCode = msg.getData().getString("error_code");
						if (BaseActivity.isMsgOK(msg)) {
							hideWaitDialog();
							// 刷新管理套餐列表
							BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
							finish();
						} else if (BaseActivity.isMsgError(msg)) {
							hideWaitDialog();
							BaseConstant.showTipInfo(EditRehabPackageActivity.this, errorCode);
						}
					}
				});
	}

}
