/*
 * Wraps two system-level server calls: a version check that stores when it ran and may pass an
 * update prompt to UpdateManager, and a launch record whose reply is ignored. Each method builds
 * an anonymous response listener and submits the request through the inherited mRPCClient. It then
 * returns that call's int result at once. The work happens later in afterResponse, and onResponse
 * is left empty.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.utils.UpdateManager;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.system.AppVersionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemMgr extends BaseMgr {

	public SystemMgr() {
		super("SystemMgr");
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	/**
	 * Posts the platform and current app version and expects an InfoRes<AppVersionInfo> reply.
	 * With isLauncher true, a successful reply only stores the check time. Otherwise the reply's
	 * update flag decides which prompt, if any, is shown.
	 */
	public int checkVersion(final Context context,final boolean isLauncher){
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode,
					Object packet, Bundle extra) {
				// Only response code 0 counts as success, so any other code leaves the stored
				// check time unchanged.
				if(rspCode==0) {
					// The time is stored as text in the yyyy-MM-dd HH:mm:ss pattern, using the
					// device's default time zone.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					BaseEngine.singleton().getConfig().setCheckUpdateTime(format.format(new Date()));
					if(!isLauncher){
						InfoRes<AppVersionInfo> response = (InfoRes<AppVersionInfo>) packet;
						// A missing flag is treated as 0, so it takes the no-prompt branch.
						Integer updateFlag=response.getInfo().getUpdateFlag()==null?0:response.getInfo().getUpdateFlag();
						String descrString=response.getInfo().getDescr();
						String updateUrlString=response.getInfo().getUpdateUrl();
						// flags 0 and 1 need no prompt here
						if(updateFlag==0||updateFlag==1){
						}else{
							 // Flag 2 builds a new UpdateManager each time, while flag 3 goes
							 // through UpdateManager.singleton. Any value other than 0 to 3 falls
							 // through with no prompt.
							 if(updateFlag==2){
								 new UpdateManager(context).checkUpdateInfo(updateFlag, descrString, updateUrlString);
							 }else if(updateFlag==3){
								 UpdateManager.singleton(context).checkUpdateInfo(updateFlag, descrString, updateUrlString);
							 }
						}
					}
				}
			}
			
			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};
		
		AppVersionInfo versionInfo = new AppVersionInfo();
		versionInfo.setPlatform(2);
		versionInfo.setVersion(Utils.getVersion(context));
		return mRPCClient.runPost(CommonAPI.API_SYSTEM_APP_VERSION_NEWEST_GET,
				null, versionInfo, new TypeToken<InfoRes<AppVersionInfo>>(){}.getType(), cmdlistener);
	}

	/**
	 * Sends a parameterless GET to the app-launch endpoint; the BaseRes reply is accepted and
	 * dropped.
	 */
	public int systemAppUsingOpen(){
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@Override
			public void afterResponse(int reqCode, int rspCode,
					Object packet, Bundle extra) {
			}

			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};

		return mRPCClient.runGet(CommonAPI.API_SYSTEM_APP_LAUNCH_ADD,
				null, BaseRes.class, cmdlistener,null);
	}
}
