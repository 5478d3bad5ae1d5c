// Stand-in for the Alipay SDK's PayTask (billing), written from what the app's AliPayUtil needs:
// no payment is possible here, so payV2 always answers unpaid: resultStatus "6001" (the user
// cancelled). Only test code may switch it to paid ("9000") with setPaidForTests(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean sPaidForTests = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes every later payV2 answer "9000" (paid). */
    public static void setPaidForTests(boolean paid) {
        sPaidForTests = paid;
    }

    /** Answers resultStatus, result and memo, as the pay result the app parses. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (sPaidForTests) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "cancelled");
        }
        return result;
    }
}
