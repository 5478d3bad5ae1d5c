/*
 * A therapy parameter list entry in one of three forms: a string value, a RehabItemParam or a
 * ServiceParamItemBean. Each constructor sets only its own field, and the other two remain null.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.rehab.RehabItemParam;

public class TherapyParamItem extends BaseItem {

    public String value;

    public RehabItemParam rehabItemParam;

    public ServiceParamItemBean paramItemBean;

    public TherapyParamItem(String value, int t) {
        super(t);
        this.value = value;
    }

    public TherapyParamItem(RehabItemParam rehabItemParam, int t) {
        super(t);
        this.rehabItemParam = rehabItemParam;
    }

    public TherapyParamItem(ServiceParamItemBean paramItemBean, int t) {
        super(t);
        this.paramItemBean = paramItemBean;
    }
}
