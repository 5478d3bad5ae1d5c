/*
 * A list entry holding a time string and a count of new messages, which can be replaced later.
 */
package com.health.client.common.item;

public class TimeItem extends BaseItem {

    public String time;

    public int newMsgNumber;

    /**
     * Leaves newMsgNumber at 0.
     */
    public TimeItem(String time, int t) {
        super(t);
        this.time = time;
    }

    public TimeItem(String time, int newMsgNumber, int t) {
        super(t);
        this.time = time;
        this.newMsgNumber = newMsgNumber;
    }

    /**
     * Replaces the stored count rather than adding to it.
     */
    public void updateMsgNumber(int number) {
        this.newMsgNumber = number;
    }
}
