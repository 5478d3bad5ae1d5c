/*
 * A sport parameter list entry in one of three forms: a string value, a RehabItemParam or a
 * ServiceParamItemBean. Each constructor sets just one of these fields, and the other two stay
 * null.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.rehab.RehabItemParam;

public class SportParamItem extends BaseItem {

    public String value;

    public RehabItemParam rehabItemParam;

    public ServiceParamItemBean paramItemBean;

    public SportParamItem(String value, int t) {
        super(t);
        this.value = value;
    }

    public SportParamItem(RehabItemParam rehabItemParam, int t) {
        super(t);
        this.rehabItemParam = rehabItemParam;
    }

    public SportParamItem(ServiceParamItemBean paramItemBean, int t) {
        super(t);
        this.paramItemBean = paramItemBean;
    }
}
