/*
 * Version-check record. platform and version can be set but not read, while updateFlag, descr and
 * updateUrl can be read but not set. It does not implement Serializable.
 */
package com.jalvofen.health.core.domain.system;

public class AppVersionInfo {
    private Integer platform;
    private String version;
    private Integer updateFlag;
    private String descr;
    private String updateUrl;

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getUpdateFlag() {
        return updateFlag;
    }

    public String getDescr() {
        return descr;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
