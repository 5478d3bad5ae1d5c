/*
 * Mutable holder for device identifiers, model, system details and screen size. Unlike most types
 * here, it does not implement Serializable.
 */
package com.jalvofen.health.core.domain.device;

public class DeviceInfo {
    private String imei;
    private String imsi;
    private String mac;
    private String uuid;
    private String model;
    private Integer os;
    private String osversion;
    private Integer resolutionw;
    private Integer resolutionh;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * os, osversion and resolutionw have setters but no getters, so nothing in this class reads
     * them back.
     */
    public void setOs(Integer os) {
        this.os = os;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setResolutionw(Integer resolutionw) {
        this.resolutionw = resolutionw;
    }

    /**
     * resolutionh is the only screen dimension with a getter; the width set through setResolutionw
     * cannot be read through this class's methods.
     */
    public Integer getResolutionh() {
        return resolutionh;
    }

    public void setResolutionh(Integer resolutionh) {
        this.resolutionh = resolutionh;
    }
}
