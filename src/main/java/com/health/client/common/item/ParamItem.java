/*
 * A list entry holding a single string value together with the caller's view type.
 */
package com.health.client.common.item;

public class ParamItem extends BaseItem {

    public String value;

    public ParamItem(String value, int t) {
        super(t);
        this.value = value;
    }
}
