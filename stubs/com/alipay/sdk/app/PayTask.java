// Stand-in for the Alipay SDK's PayTask (billing), written from what the app's AliPayUtil needs:
// no payment is possible here, so payV2 always answers unpaid: resultStatus "6001" (the user
// cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers resultStatus, result and memo, as the pay result the app parses. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}
