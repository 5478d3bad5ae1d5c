/*
 * A list entry that carries only the caller's view type.
 */
package com.health.client.common.item;

public class ServiceParamItem extends BaseItem {
    public ServiceParamItem(int t) {
        super(t);

    }
}
