/*
 * Uploads a local file to an OSS bucket through the client held by the engine's upload manager,
 * and reports the outcome to one listener. initOss hands setup to that same manager, which also
 * supplies the client used by uploadFileToOss. Each upload runs asynchronously. On completion the
 * listener gets back either the key prefix, file name and caller's tag, or a bare failure.
 */
package com.health.client.common.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;

public class UploadUtil {
    /**
     * Both upload callbacks call this without a null check, so it must be set before an upload
     * finishes.
     */
    private OnUploadListener mOnUploadListener;

    public void setOnUploadListener(OnUploadListener listener) {
        mOnUploadListener = listener;
    }

    /**
     * Returns whatever status the upload manager's initOss produces.
     */
    public static int initOss(Context context) {
        return BaseEngine.singleton().getUploadMgr().initOss(context);
    }

    /**
     * 上传文件到oss上去
     *
     * @param context
     * @param ossUrlHead     对象名的前缀
     * @param ossUrlFileName 需要上传的文件名
     * @param localFilePath  本地文件的地址
     */
    public void uploadFileToOss(final Context context, final String ossUrlHead, final String ossUrlFileName, String localFilePath, final Object tag) {
        // The request stores the file under the plain concatenation ossUrlHead + ossUrlFileName.
        // So a prefix "avatar/" and name "a.jpg" give the key "avatar/a.jpg", and the prefix must
        // carry its own separator.
        OSS oss = BaseEngine.singleton().getUploadMgr().getOss();
        // 构造上传请求

        PutObjectRequest put = new PutObjectRequest(BaseConfig.OSS_BUCKETNAME, ossUrlHead + ossUrlFileName, localFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // These lines print only when PTLog's debug conditions hold.
                PTLog.d("PutObject", "UploadSuccess");
                PTLog.d("ETag", result.getETag());
                PTLog.d("RequestId", result.getRequestId());
                // The tag is returned unchanged, so a caller running several uploads can match
                // each result to its request.
                mOnUploadListener.uploadSuccess(ossUrlHead, ossUrlFileName, tag);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    // Only a client-side exception passes the network-exception string to
                    // BaseConstant.showTipInfo; a service exception is only logged.
                    BaseConstant.showTipInfo(context, R.string.native_network_excepion);
                }
                if (serviceException != null) {
                    // 服务异常
                    PTLog.e("ErrorCode", serviceException.getErrorCode());
                    PTLog.e("RequestId", serviceException.getRequestId());
                    PTLog.e("HostId", serviceException.getHostId());
                    PTLog.e("RawMessage", serviceException.getRawMessage());
                }

                // Either exception may be null, and each present one is reported first; uploadFail
                // runs in every failure case.
                mOnUploadListener.uploadFail();
            }
        });
    }

    public interface OnUploadListener {
        public void uploadSuccess(String ossUrlHead, String ossUrlFileName, Object tag);

        public void uploadFail();
    }
}
