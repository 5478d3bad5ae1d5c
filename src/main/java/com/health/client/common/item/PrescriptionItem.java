/*
 * A list entry storing a DataBean in a private field, with the view type taken as the first
 * constructor argument.
 */
package com.health.client.common.item;

import com.health.client.common.archive.DataBean;

public class PrescriptionItem extends BaseItem {

    private DataBean dataBean;

    public PrescriptionItem(int type, DataBean dataBean) {
        super(type);
        this.dataBean = dataBean;
    }
}
