/*
 * Turns the JSON content of a custom IM message into a list item. The content is read as a flat
 * string map. When "customizeMessageType" parses to 1, the "custom_data" string is read as
 * ProductInfo and wrapped in a ProductItem. Empty, unparsable or non-product content gives null.
 */
package com.health.rehabair.user.im;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.GsonUtil;
import com.health.rehabair.user.item.ProductItem;
import com.jalvofen.health.core.domain.product.ProductInfo;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CustomMessageUtil {
    public static final int TYPE_SHOPPING = 0; // 商品


    /**
     * Created in the constructor, so the object must be built on a thread that has a Looper.
     */
    final Handler mHandler;

    public CustomMessageUtil() {
        mHandler = new Handler();
    }

    public BaseItem getBaseItemFromContent(String json) {
        if (TextUtils.isEmpty(json))return null;
        BaseItem item = null;
        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> map = GsonUtil.createGson().fromJson(json, type);

            // A non-numeric type throws NumberFormatException, which is caught below and gives
            // null. For example {"customizeMessageType":"1","custom_data":"{...}"} reaches the
            // product branch.
            if (map != null && !TextUtils.isEmpty(map.get("customizeMessageType")) && Integer.valueOf(map.get("customizeMessageType")) == 1) {//商品

                item = transferShopping2Item(map.get("custom_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    private BaseItem transferShopping2Item(String json) {
        if (TextUtils.isEmpty(json)) return null;
        Gson gson = GsonUtil.createGson();

        ProductInfo productInfo = null;
        try {
            productInfo = gson.fromJson(json, ProductInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or failed parse gives null; otherwise the product is wrapped with 0 as the item's
        // second argument.
        return productInfo == null ? null : new ProductItem(productInfo, 0);
    }
}
