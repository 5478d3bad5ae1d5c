/*
 * Serializable, read-only parameter definition: id, name, unit and an integer type.
 * RehabDeviceInfo, RehabSportInfo, PrescriptionItemInfo and TaskItemInfo all use this type.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

public class RehabItemParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String unit;
    private Integer type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public Integer getType() {
        return type;
    }
}
