/*
 * Draws ShopMessage entries in the RongCloud chat list as product cards and opens the product page
 * when one is tapped. Both binding and clicking parse the message content again through
 * CustomMessageUtil and act only when it yields a ProductItem. The card is placed according to
 * whether the message was sent or received, and the list summary shows a fixed product label.
 */
package com.health.rehabair.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.im.CustomMessageUtil;
import com.health.rehabair.user.item.ProductItem;
import com.health.rehabair.user.store.StoreWebActivity;
import com.health.rehabair.user.view.IMShoppingMessageView;
import com.jalvofen.health.core.domain.product.ProductInfo;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 自定义消息的展示
 *
 */
@ProviderTag(messageContent = ShopMessage.class)
public class ShopMessageProvider extends IContainerItemProvider.MessageProvider<ShopMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {

        // Inflated without a parent; bindView casts the result to IMShoppingMessageView, so the
        // layout's root must be that view.
        View view = LayoutInflater.from(context).inflate(R.layout.im_shop_message_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int i, ShopMessage shopMessage, UIMessage uiMessage) {

        CustomMessageUtil util = new CustomMessageUtil();
        BaseItem baseItem = util.getBaseItemFromContent(shopMessage.getContent());
        ProductItem productItem;
        // If the content does not yield a ProductItem or the view has the wrong type, the error is
        // printed and the row is hidden.
        try {
            productItem = (ProductItem) baseItem;
            ((IMShoppingMessageView) view).setInfo(productItem);
            ((IMShoppingMessageView) view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? true : false);
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }

    }

    @Override
    public Spannable getContentSummary(ShopMessage shopMessage) {
        // Same label SendMessageUtil uses as push text, shown as the conversation-list preview.
        return new SpannableString("[商品信息]");
    }

    @Override
    public void onItemClick(View view, int i, ShopMessage shopMessage, UIMessage uiMessage) {

        CustomMessageUtil util = new CustomMessageUtil();
        BaseItem baseItem = util.getBaseItemFromContent(shopMessage.getContent());
        // Non-product content, a product with no ProductInfo, or an empty product id makes the tap
        // do nothing.
        if (!(baseItem instanceof ProductItem)) return;
        ProductItem productItem = (ProductItem) baseItem;
        ProductInfo mProductInfo = productItem.mProductInfo;
        if (mProductInfo == null) return;
        //跳转 商品详情
        if (!TextUtils.isEmpty(mProductInfo.getId())) {
            Intent intent = new Intent(view.getContext(), StoreWebActivity.class);
            String token = MyEngine.singleton().getConfig().getToken();
            String version = Utils.getVersion(view.getContext());
            // For id 42 the URL is
            // GOODS_DETAIL_URL?goodsId=42&eslupnek=<token>&appType=2&version=<app version>; the
            // token and version are read at click time. The ProductInfo itself also travels as the
            // data extra.
            intent.putExtra("web_url", BaseConstant.GOODS_DETAIL_URL + "?goodsId=" + mProductInfo.getId() + "&eslupnek=" + token + "&appType=2&version=" + version);
            intent.putExtra("data", mProductInfo);
            intent.putExtra("web_type", 1);
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int i, ShopMessage shopMessage, UIMessage uiMessage) {

    }
}
