/*
 * Serializable holder for an id, a name and a portrait string. id and name can be set, but
 * portrait has only a getter and is never assigned by this class's methods, so it stays null when
 * an instance is built in code.
 */
package com.jalvofen.health.core.domain.common;

import java.io.Serializable;

public class People implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String portrait;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }
}
