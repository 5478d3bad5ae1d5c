/*
 * Serializable risk entry with an id, a name and an integer degree. Only degree has a setter, so
 * id and name stay null when an instance is built in code.
 */
package com.jalvofen.health.core.domain.risk;

import java.io.Serializable;

public class RiskInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Integer degree;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getDegree() {
        return degree;
    }

    public void setDegree(Integer degree) {
        this.degree = degree;
    }
}
