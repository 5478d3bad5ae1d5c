/*
 * Write-only registration of a push client: uid, an integer platform code and clientId. It has no
 * getters to read them back.
 */
package com.jalvofen.health.core.domain.push;

public class PushClient {
    private String uid;
    private Integer platform;
    private String clientId;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
