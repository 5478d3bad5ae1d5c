/*
 * Gets temporary storage credentials from the server and builds the OSS client that other code
 * reads through getOss. initOss sends the request and returns at once. The oss field stays null
 * until a reply with code 0 arrives. Each later successful reply replaces the client with one
 * built from the newer credentials.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.oss.StsInfo;

public class UploadMgr extends BaseMgr {

	private OSS oss;

	public OSS getOss() {
		return oss;
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	protected UploadMgr() {
		super("UploadMgr");
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	/**
	 * The context passed here is captured by the listener and used to build the client when the
	 * reply comes.
	 */
	public int initOss(final Context context){
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode,
									  Object packet, Bundle extra) {
				if(rspCode==0) {
					InfoRes<StsInfo> response =
							(InfoRes<StsInfo>) packet;
					StsInfo sts = response.getInfo();
					String securityToken=sts.getSecurityToken();
					String accessKeyId=sts.getAccessKeyId();
					String accessKeySecret=sts.getAccessKeySecret();
					// The key id, secret and security token from StsInfo are passed to the
					// provider in that order. The client then uses the provider with
					// BaseConfig.OSS_ENDPOINT.
					OSSStsTokenCredentialProvider ossAuthCrop = new OSSStsTokenCredentialProvider(
							accessKeyId,
							accessKeySecret,
							securityToken
					);
					oss = new OSSClient(context, BaseConfig.OSS_ENDPOINT, ossAuthCrop);
				}
			}

			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};

		return mRPCClient.runGet(CommonAPI.API_OSS_TOKEN_GET,
				null, new TypeToken<InfoRes<StsInfo>>(){}.getType(),cmdlistener, null);
	}
}
