// Stand-in for Huawei HMS Agent's connect callback: rst is 0 on success.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
