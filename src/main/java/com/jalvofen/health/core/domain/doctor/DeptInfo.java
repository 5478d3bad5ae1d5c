package com.jalvofen.health.core.domain.doctor;

import java.util.List;

/**
 * A department and its doctors. The property name doctotList is spelled as the callers (and
 * so the JSON) spell it.
 */
public class DeptInfo {
    private String name;
    private List<DoctorInfo> doctotList;

    public String getName() {
        return name;
    }

    public List<DoctorInfo> getDoctotList() {
        return doctotList;
    }
}
