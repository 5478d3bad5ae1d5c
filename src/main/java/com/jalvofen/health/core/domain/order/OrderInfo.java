/*
 * Serializable order record with status, pay way, amounts, consignee details, a description, an
 * order time and a list of OrderProductInfo lines. Only orderId, status and payWay have setters.
 * payWay has no getter, and the remaining fields can only be read.
 */
package com.jalvofen.health.core.domain.order;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    private Integer status;
    private Integer payWay;
    /**
     * paidAmount and freightAmount are strings, so sums or comparisons need parsing by the caller.
     * No total is computed from the product lines here.
     */
    private String paidAmount;
    private String freightAmount;
    private String consignee;
    private String consigneePhone;
    private String consigneeAddress;
    private String descr;
    private String orderTime;
    /**
     * getOrderProductList returns the stored list itself, or null when it was never filled.
     */
    private List<OrderProductInfo> orderProductList;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setPayWay(Integer payWay) {
        this.payWay = payWay;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getFreightAmount() {
        return freightAmount;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public String getDescr() {
        return descr;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public List<OrderProductInfo> getOrderProductList() {
        return orderProductList;
    }
}
