/*
 * A serializable list entry that carries a caller-chosen view type, an id, a key, a list of
 * attached files and an optional avatar file. getAllFileItems merges both kinds of file into one
 * new list.
 */
package com.health.client.common.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseItem implements Serializable {

    /**
     * The view type passed in by the subclass constructors.
     */
    public int type;

    public long id;
    public String key;

    public List<FileItem> files;
    public FileItem avatarItem;

    public BaseItem(int t) {
        type = t;
    }

    public List<FileItem> getFileItems() {
        return files;
    }

    public FileItem getAvatarItem() {
        return avatarItem;
    }

    /**
     * Returns a new list on each call: files first, then the avatar. The result is empty when both
     * are null. Example: two files plus an avatar give three entries, with the avatar last.
     */
    public List<FileItem> getAllFileItems() {
        List<FileItem> items = new ArrayList<FileItem>();

        if (files != null) {
            items.addAll(files);
        }

        if (avatarItem != null) {
            items.add(avatarItem);
        }

        return items;
    }

}
