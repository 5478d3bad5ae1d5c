/*
 * Wraps Alipay's blocking payV2 call: each call starts a new worker thread, wraps the raw result
 * map in a PayResult and posts it through the activity to the current listener.
 */
package com.health.rehabair.user.utils;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.health.rehabair.user.item.PayResult;

import java.util.Map;

/**
 * Pays a signed order string with Alipay. PayTask blocks, so it runs on its own thread; the result
 * reaches the listener on the UI thread.
 */
public class AliPayUtil {
    private Activity mActivity;
    private OnPayResultListener mOnPayResultListener;

    public AliPayUtil(Activity activity) {
        mActivity = activity;
    }

    public void setOnPayResultListener(OnPayResultListener onPayResultListener) {
        mOnPayResultListener = onPayResultListener;
    }

    public void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                // PayResult accepts a null map and leaves its status null.
                final PayResult payResult = new PayResult(result);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read at delivery time, so one set after payV2 starts
                        // still gets the result. If no listener is set, the result is dropped.
                        if (mOnPayResultListener != null) {
                            mOnPayResultListener.payResult(payResult);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnPayResultListener {
        void payResult(PayResult payResult);
    }
}
