/*
 * Wraps a ProductInfo as a row bound to the given layout id, keeping the object reference passed
 * in.
 */
package com.health.rehabair.user.item;

import com.health.client.common.item.BaseItem;
import com.jalvofen.health.core.domain.product.ProductInfo;

public class ProductItem extends BaseItem{
	public ProductInfo mProductInfo;
	public ProductItem(ProductInfo productInfo, int layoutId){
		super(layoutId);
		mProductInfo = productInfo;
	}
}
