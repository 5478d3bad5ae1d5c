// Stand-in for Huawei HMS Agent's get-token callback: rst is 0 when the request was taken; the
// token itself arrives in PushEventReceiver.onToken.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
