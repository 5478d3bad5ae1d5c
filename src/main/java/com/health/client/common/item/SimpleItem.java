/*
 * A list entry holding a single string value together with the caller's view type.
 */
package com.health.client.common.item;

public class SimpleItem extends BaseItem {

    public String value;

    public SimpleItem(String value, int t) {
        super(t);
        this.value = value;
    }
}
