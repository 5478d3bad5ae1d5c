/*
 * A list entry pairing a diary id with a string of names, plus the caller's view type.
 */
package com.health.client.common.item;

public class PraiseItem extends BaseItem {

    public String diaryId;
    /**
     * 点赞人名字
     */
    public String names;

    public PraiseItem(String diaryId, String names, int t) {
        super(t);
        this.names = names;
        this.diaryId = diaryId;
    }
}
