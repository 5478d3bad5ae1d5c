/*
 * A mutable record for one file attached to an item: its identity, its position, where it is
 * loaded from or cached, its load progress and its display settings.
 */
package com.health.client.common.item;

public class FileItem {

    public long id;

    public String key;

    public int index;

    public int itemType;

    public int loadState;

    public String url;

    public Object loadTag;

    public String cachedFile;

    public boolean local;

    public boolean isAvatar;

    public boolean isVideo;

    public int displayWidth;

    public int displayHeight;

    public int scaleType;

    /**
     * Sets only the id, index, type and key, with loadState 0 and loadTag null. url and cachedFile
     * stay null, the flags stay false and the sizes and scaleType stay 0 until callers assign
     * them.
     */
    public FileItem(long id, int index, int type, String key) {
        this.id = id;
        this.itemType = type;
        this.key = key;
        this.index = index;
        this.loadState = 0;
        this.loadTag = null;
    }
}
