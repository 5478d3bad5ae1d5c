/*
 * Serializable wrapper around one list of RehabItemParam. The getter returns that list itself, or
 * null when it is unset.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;
import java.util.List;

public class RehabSportInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<RehabItemParam> paramList;

    public List<RehabItemParam> getParamList() {
        return paramList;
    }
}
