package com.health.client.common.richtext;

/**
 * A group (folder) of notes; see GroupDao.
 */
public class Group {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
