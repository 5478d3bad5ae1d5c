/*
 * Read-only entry with an id, a paramId string, a name, a status code and a description. It does
 * not implement Serializable and holds no numeric bound fields.
 */
package com.jalvofen.health.core.domain.rehab;

public class RehabItemParamRange {
    private String id;
    private String paramId;
    private String name;
    private Integer status;
    private String descr;

    public String getId() {
        return id;
    }

    public String getParamId() {
        return paramId;
    }

    public String getName() {
        return name;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDescr() {
        return descr;
    }
}
