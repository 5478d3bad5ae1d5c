/*
 * Read-only dosage range with id, name, abbr, daily and weekly counts, a status code and a
 * description. It does not implement Serializable, and daily and weekly are boxed, so they may be
 * null.
 */
package com.jalvofen.health.core.domain.rehab;

public class RehabItemDosageRange {
    private String id;
    private String name;
    private String abbr;
    private Integer daily;
    private Integer weekly;
    private Integer status;
    private String descr;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    public Integer getDaily() {
        return daily;
    }

    public Integer getWeekly() {
        return weekly;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDescr() {
        return descr;
    }
}
