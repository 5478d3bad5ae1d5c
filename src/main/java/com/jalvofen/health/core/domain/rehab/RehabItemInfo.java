/*
 * Serializable holder of a single site string, which this class can read but never sets.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

public class RehabItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String site;

    public String getSite() {
        return site;
    }
}
