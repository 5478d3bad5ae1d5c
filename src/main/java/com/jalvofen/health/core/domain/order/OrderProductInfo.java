/*
 * Serializable, read-only order line: name, image, sku, quantity and salePrice. quantity is a
 * boxed Integer and salePrice a string, so a line total needs null checks and parsing by the
 * caller.
 */
package com.jalvofen.health.core.domain.order;

import java.io.Serializable;

public class OrderProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String image;
    private String sku;
    private Integer quantity;
    private String salePrice;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getSku() {
        return sku;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getSalePrice() {
        return salePrice;
    }
}
