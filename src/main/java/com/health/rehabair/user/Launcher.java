/*
 * Runs the startup screen: it asks for storage and phone-state permissions, then either authorizes
 * with the engine or asks the server for the newest app version, and routes to the main or login
 * screen from the reply. Control goes onCreate → checkPermissions → continueStart, and from there
 * message receivers registered in onRegisterMsgReceiver take over. The token reply starts a
 * version check, and the version reply chooses between start() and an update dialog. requestId
 * ties each version reply to the last request sent. A LOGOUT extra on the intent skips the version
 * check and sends that intent on to the login screen.
 */
package com.health.rehabair.user;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.UpdateManager;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.engine.UserMgr;
import com.health.rehabair.user.utils.Constant;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.jalvofen.health.core.domain.common.Definition;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.system.AppVersionInfo;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

import java.io.File;

public class Launcher extends BaseActivity {

	/**
	 * Minimum time in milliseconds the launcher stays visible, measured from mStartTime;
	 * startDelayIfNeed uses it to work out the remaining wait.
	 */
	public static final int LAUNCHER_MIN_TIME = 500;
	public static final int LAUNCHER_FINISH = 0;
	private long mStartTime;
	private boolean isBackgroundUpdate = false;
	/**
	 * Id returned by the latest checkVersion call; the version receiver drops any reply whose
	 * requestId differs, so only the newest request's reply routes the user.
	 */
	private int requestId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		mStartTime = System.currentTimeMillis();

		// Runs before the statistics and push setup below, so when permission is already granted
		// continueStart may already have sent a version check or left this screen.
		checkPermissions();

		if (Utils.isDebug() == false) {
			try {
				// MTA初始化
				StatService.startStatService(this, Constant.APPKEY_MTA,
						"3.3.1");
				Log.d("MTA", "MTA初始化成功");
			} catch (MtaSDkException e) {
				// MTA初始化失败
				Log.d("MTA", "MTA初始化失败" + e);
			}
		}
		// Crash reporting is switched on in every build, unlike the statistics service just above,
		// which starts only outside debug.
		StatCrashReporter crashReporter = StatCrashReporter
				.getStatCrashReporter(getApplicationContext());

		crashReporter.setJavaCrashHandlerStatus(true);

		// Push connection and token request run only when the manufacturer string matches one of
		// these two names, compared ignoring case; other devices skip them.
		if (Build.MANUFACTURER.equalsIgnoreCase("Huawei") || Build.MANUFACTURER.equalsIgnoreCase("honor")){
			HMSAgent.connect(this, new ConnectHandler() {
				@Override
				public void onConnect(int rst) {
					Log.e("HMSAgent:", "HMS connect end:" + rst);
					HMSAgent.Push.getToken(new GetTokenHandler() {
						@Override
						public void onResult(int rst) {
							HMSAgent.Push.getToken(new GetTokenHandler() {
								@Override
								public void onResult(int rst) {
									Log.e("HSMAgent--", "getTokenResult" + rst);
								}
							});
						}
					});
				}
			});
		}

		updatePushClientId();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears any pending LAUNCHER_FINISH and other queued messages so none is handled after
		// the activity is gone.
		if (mHandler != null) {
			mHandler.removeMessages(LAUNCHER_FINISH);
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Posts LAUNCHER_FINISH only when less than LAUNCHER_MIN_TIME has passed, with the rest as
	 * delay: started at 1000 and called at 1200, it waits 500 - 200 = 300 ms; at 1500 or later
	 * nothing is posted.
	 */
	private void startDelayIfNeed() {
		long now = System.currentTimeMillis();
		if (now - mStartTime < LAUNCHER_MIN_TIME && mHandler != null) {
			mHandler.sendEmptyMessageDelayed(LAUNCHER_FINISH, LAUNCHER_MIN_TIME - (now - mStartTime));
		}
	}

	/**
	 * Chooses the next screen from the user manager's login state and finishes the launcher so
	 * back does not return to it; reached from a no-update, general or error version reply and
	 * from the update dialog callback.
	 */
	private void start() {

		Intent it = new Intent();

		// 判断是不是登录
		if (MyEngine.singleton().getUserMgr().isLogin()) {
			it.setClass(this, MainActivityNew.class);
			startActivity(it);
			
			
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}

		finish();

	}

	/**
	 * Creates the .nomedia path under the cache dir, the files cache root and the update dir when
	 * absent; mkdirs also makes missing parents, and its result is not checked.
	 */
	private void initLocalDir() {
		File cache_nomedia = new File(BaseConfig.CACHE_DIR + "/.nomedia");
		if (!cache_nomedia.exists()) {
			cache_nomedia.mkdirs();
		}
		/*
		 * 文件缓存地址
		 */
		File mFilesRootdir = new File(BaseConfig.getFilesCachePath());
		if (!mFilesRootdir.exists()) {
			mFilesRootdir.mkdirs();
		}
		/*
		 * 版本升级文件存放地址
		 */
		File updateDir = new File(BaseConfig.getUpdateDir());
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}

	}

	/**
	 * 判断是否是弹出引导界面
	 * 
	 * 把版本号和 “saved_app_version”比较，如果不一样就是第一次安装这个版本
	 * 
	 * @return
	 */
	private boolean isShowGuideActivity() {
		// Returns true when no version was saved or the saved one differs from the installed one,
		// then stores the installed one so the next call returns false: saved "1.0", installed
		// "1.1" gives true and saves "1.1". If the installed version can't be read, an existing
		// saved value gives false.
		SharedPreferences sp = getSharedPreferences(Constant.APP_VERSION, MODE_PRIVATE);
		String sp_version = sp.getString(Constant.SAVED_APP_VERSION, null);
		PackageManager manager = getPackageManager();
		String app_version = null;
		try {
			app_version = manager.getPackageInfo(this.getPackageName(), 16384).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean showGuide = false;
		if (sp_version == null) {
			showGuide = true;
		} else if (app_version != null && !(sp_version.equals(app_version))) {
			showGuide = true;
		}
		if (showGuide) {
			sp.edit().putString(Constant.SAVED_APP_VERSION, app_version).commit();
		}
		return showGuide;
	}

	
	private boolean mPushJumpFlag = false;

	/**
	 * Passed to the advisory UpdateManager so its dialog can resume the normal start() route.
	 */
	UpdateManager.DialogCallback dialogcallback = new UpdateManager.DialogCallback() {
		@Override
		public void startThread() {
			start();
		}
	};

	/**
	 * Receives the delayed LAUNCHER_FINISH message posted by startDelayIfNeed; onDestroy clears
	 * its queue.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onRegisterMsgReceiver() {
		// 请求版本
		registerMsgReceiver(CommonAPI.API_SYSTEM_APP_VERSION_NEWEST_GET,
				new BaseMsgLooper.OnMsgListener() {

					@Override
					public void onMsg(Message msg) {
						Bundle info = msg.getData();
						// A reply without requestId reads as 0; replies for any other request are
						// ignored here.
						int replyRequestId = info.getInt("requestId", 0);
						if (requestId != replyRequestId) {
							return;
						}
						if (isMsgOK(msg)) {
							InfoRes res = (InfoRes) msg.obj;
							int updateFlag = ((AppVersionInfo) res.getInfo())
									.getUpdateFlag();
							String descr = ((AppVersionInfo) res.getInfo())
									.getDescr();
							String updateUrl = ((AppVersionInfo) res.getInfo())
									.getUpdateUrl();

							// No-update and general flags go straight to start(); advisory shows
							// the update dialog with a callback back to start(); forced uses the
							// shared UpdateManager with no callback, and this receiver does not
							// call start() for it. An error reply also goes to start().
							if (updateFlag == Definition.APP_UPDATE_NO || updateFlag == Definition.APP_UPDATE_GENERAL) {
								// 不更新版本
								start();
							} else if (updateFlag == Definition.APP_UPDATE_ADVISE) {
								UpdateManager mUpdateManager = new UpdateManager(
										Launcher.this);
								mUpdateManager.checkUpdateInfo(updateFlag,
										descr, updateUrl);
								mUpdateManager
										.setDialogCallback(dialogcallback);
							} else if (updateFlag == Definition.APP_UPDATE_FORCE) {
								UpdateManager.singleton(Launcher.this)
										.checkUpdateInfo(updateFlag, descr,
												updateUrl);
							}
						} else if (isMsgError(msg)) {
							start();
						}
					}

				});

		// When the launch report fails with code E00015, the version check is sent again and
		// requestId replaced, so only that new reply is acted on.
		registerMsgReceiver("/system/app/launch/add",
				new BaseMsgLooper.OnMsgListener() {

					@Override
					public void onMsg(Message msg) {
						Bundle info = msg.getData();

						String errorCode = info.getString("error_code", null);
						if (isMsgOK(msg)) {

						} else if (isMsgError(msg)) {
							if ("E00015".equals(errorCode)) {

								requestId = MyEngine.singleton().getSystemMgr()
										.checkVersion(Launcher.this, true);
							}
						}
					}
				});

		registerMsgReceiver(CommonAPI.API_OAUTH_TOKEN_GET,
				new BaseMsgLooper.OnMsgListener() {

					@Override
					public void onMsg(Message msg) {
						// Token reply after doAuth. As in continueStart, the version check is skipped
						// when the intent carries LOGOUT.
						Intent it = getIntent();
						boolean logout = it.getBooleanExtra(
								Constant.LOGOUT, false);
						if (!logout) {
							requestId = MyEngine.singleton().getSystemMgr()
									.checkVersion(Launcher.this, true);
						}
					}

				});

		registerMsgReceiver("cmd_invalid_token", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				// The logout flag is set before logging out, so a later delivery of this command
				// while it is still set shows no second tip and does not log out again.
				if (!MyEngine.singleton().getConfig().isLogout()) {
					MyEngine.singleton().getConfig().setLogout(true);
                    BaseConstant.showTipInfo(Launcher.this,
                            "用户信息已失效，请重新登录！");
					MyEngine.singleton().getUserMgr().logout();
				}
			}
		});
		registerMsgReceiver("cmd_invalid_token", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				if (!MyEngine.singleton().getConfig().isLogout()) {
					MyEngine.singleton().getConfig().setLogout(true);
                    BaseConstant.showTipInfo(Launcher.this,
                            "用户信息已失效，请重新登录！");
					MyEngine.singleton().getUserMgr().logout();
				}
			}
		});
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls, such as the LOGOUT checks in
		// continueStart and the token receiver, read the newest one.
		setIntent(intent);
	}
	private static final int MY_PERMISSIONS_REQUEST_STORAGE = 101;

	private void checkPermissions(){
		// Only write-storage decides the branch; when it is missing, both it and phone-state are
		// requested and the answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_PHONE_STATE},
					MY_PERMISSIONS_REQUEST_STORAGE);
		} else {
			continueStart() ;
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only the first result, write-storage, is checked; a denial or a cancelled request with
		// empty arrays closes the launcher.
		case MY_PERMISSIONS_REQUEST_STORAGE:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				continueStart() ;
			} else {
				finish();
			}
			return;
		}
	}
	private void continueStart(){
		MyEngine engine = MyEngine.singleton();
		// Not yet authorized: doAuth, whose token reply triggers the version check in the receiver
		// above; authorized: check the version now unless the intent carries LOGOUT.
		boolean isAuth = engine.isAuth();
		if (!isAuth) {
			// 如果未授权，进行授权
			engine.doAuth();
		} else {
			// 如果已经授权，进行版本检测
			Intent it = getIntent();
			boolean logout = it.getBooleanExtra(
					Constant.LOGOUT, false);
			if (!logout) {
				requestId = MyEngine.singleton().getSystemMgr()
						.checkVersion(Launcher.this, true);
			}
		}

		//设置缓存大小
		int[] res = Utils.getDeviceResolution(this);
		// The first entry returned by getDeviceResolution becomes the image cache's maximum size.
		MyEngine.singleton().getImageLoader().setMaxCacheSize(res[0]);

		// 创建本地目录
		initLocalDir();
		Intent it = getIntent();
		boolean logout = it.getBooleanExtra(
				Constant.LOGOUT, false);

		// A LOGOUT intent is reused to open the login screen without a transition animation, so
		// its extras travel with it, and the launcher finishes without waiting for the minimum
		// time.
		if (logout) {
			it.setClass(this, LoginActivity.class);
			overridePendingTransition(0, 0);
			startActivity(it);
			finish();
			return;
		}
		startDelayIfNeed();
	}


	/**
	 * Registers the push client id on every launch with true; LoginActivity calls the same method
	 * with false after a fresh login.
	 */
	private void updatePushClientId() {
		UserMgr userMgr = MyEngine.singleton().getUserMgr();
		userMgr.updatePushClient(this, true);
	}
}
