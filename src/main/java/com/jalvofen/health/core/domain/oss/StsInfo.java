/*
 * Read-only holder of accessKeyId, accessKeySecret and securityToken strings. It has no setters
 * and does not implement Serializable.
 */
package com.jalvofen.health.core.domain.oss;

public class StsInfo {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
