/*
 * Serializable, read-only device entry holding a name and a list of RehabItemParam. The getter
 * returns the stored list, or null when it is unset.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;
import java.util.List;

public class RehabDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private List<RehabItemParam> paramList;

    public String getName() {
        return name;
    }

    public List<RehabItemParam> getParamList() {
        return paramList;
    }
}
