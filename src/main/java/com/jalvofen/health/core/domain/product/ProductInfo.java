/*
 * Serializable, read-only product card: id, shortTitle, image, and a price kept as a string, so
 * any numeric use needs parsing by the caller.
 */
package com.jalvofen.health.core.domain.product;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String shortTitle;
    private String image;
    private String price;

    public String getId() {
        return id;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
}
