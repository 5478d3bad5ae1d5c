/*
 * Serializable, read-only prescription summary: ids, doctorName, an item count, a status code, a
 * description, and created and modified times.
 */
package com.jalvofen.health.core.domain.prescription;

import java.io.Serializable;

public class PrescriptionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String doctorName;
    /**
     * itemNum is a stored count; this class holds no item list to derive it from or check it
     * against.
     */
    private Integer itemNum;
    private Integer status;
    private String descr;
    private String createdTime;
    private String modifiedTime;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDescr() {
        return descr;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }
}
