/*
 * Holds six string values of an order signing reply, each readable through a plain getter and none
 * settable through this class. The rest of its reply shape comes from BaseRes, and
 * serialVersionUID fixes its serialized form.
 */
package com.jalvofen.health.user.domain;

import com.jalvofen.health.core.domain.common.BaseRes;

/**
 * Reply to an order signing request: the values handed to the payment SDKs.
 */
public class OrderSignRes extends BaseRes {
    private static final long serialVersionUID = 1L;

    private String orderSign;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String extend;

    public String getOrderSign() {
        return orderSign;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getExtend() {
        return extend;
    }
}
