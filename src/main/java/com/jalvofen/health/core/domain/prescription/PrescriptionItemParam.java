/*
 * Serializable triple of paramId, type and record. Only type has a setter, so paramId and record
 * stay null when an instance is built in code.
 */
package com.jalvofen.health.core.domain.prescription;

import java.io.Serializable;

public class PrescriptionItemParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer paramId;
    private Integer type;
    private String record;

    public Integer getParamId() {
        return paramId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRecord() {
        return record;
    }
}
