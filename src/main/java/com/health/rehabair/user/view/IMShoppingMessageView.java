/*
 * Binds a product's short title, price and image into the card's child views and tints the card
 * for the sending side.
 */
package com.health.rehabair.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.utils.Utils;
import com.health.rehabair.user.R;
import com.health.rehabair.user.item.ProductItem;
import com.jalvofen.health.core.domain.product.ProductInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A product card in a chat (root of im_shop_message_item): photo, title and price; cards the user
 * sent are tinted.
 */
public class IMShoppingMessageView extends LinearLayout {
    private ImageView mIvPhoto;
    private TextView mTvName;
    private TextView mTvPrice;

    public IMShoppingMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are found only once inflation finishes, so setInfo must not be called
        // before that point.
        mIvPhoto = (ImageView) findViewById(R.id.iv_product_photo);
        mTvName = (TextView) findViewById(R.id.tv_product_name);
        mTvPrice = (TextView) findViewById(R.id.tv_product_money);
    }

    public void setInfo(ProductItem item) {
        ProductInfo info = item.mProductInfo;
        Utils.setValue(info.getShortTitle(), mTvName);
        // A missing price passes null instead of the text "¥null"; a price of 12.5 shows as
        // "¥12.5".
        Utils.setValue(info.getPrice() == null ? null : "¥" + info.getPrice(), mTvPrice);
        // The photo is loaded through the ImageLoader that MyApplication initializes at startup.
        ImageLoader.getInstance().displayImage(info.getImage(), mIvPhoto);
    }

    public void setImLocation(boolean isSend) {
        // Sent cards use the im_card_sent color; received cards use white.
        setBackgroundResource(isSend ? R.color.im_card_sent : R.color.white);
    }
}
