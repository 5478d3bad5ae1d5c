/*
 * Wraps an OrderInfo as a row for a layout id, and lets callers change that order's status in
 * place.
 */
package com.health.rehabair.user.item;

import com.health.client.common.item.BaseItem;
import com.jalvofen.health.core.domain.order.OrderInfo;

public class OrderItem extends BaseItem {
	public OrderInfo mOrderInfo;
	public OrderItem(OrderInfo orderInfo, int layoutId) {
		super(layoutId);
		mOrderInfo = orderInfo;
	}
	
	/**
	 * Writes straight into the shared OrderInfo, so any other holder of the same object sees the
	 * new status.
	 */
	public void updateOrderStatus(int status)
	{
		mOrderInfo.setStatus(status);
	}
}
