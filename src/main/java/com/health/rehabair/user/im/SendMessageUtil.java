/*
 * Sends a product as a ShopMessage to one conversation and shows a success or failure tip with the
 * context given at construction.
 */
package com.health.rehabair.user.im;

import android.content.Context;
import android.util.Log;

import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.rehabair.user.im.custommessage.ShopMessage;
import com.health.rehabair.user.utils.Constant;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

public class SendMessageUtil {
    private Context mContext;

    public SendMessageUtil(Context context) {
        this.mContext = context;
    }

    public void sendP2PShoppingMessage(String productInfo, String targetId, Conversation.ConversationType conversationType) {
        // The product string is wrapped in a two-key map and serialized with Gson. The content
        // becomes a JSON object whose custom_data value is the product string itself, escaped as a
        // string, alongside customizeMessageType "1".
        Map<String, String> productMap = new HashMap<>();
        productMap.put("custom_data", productInfo);
        productMap.put("customizeMessageType", String.valueOf(1));
        ShopMessage shopMessage = new ShopMessage();
        shopMessage.setContent(GsonUtil.createGson().toJson(productMap));
        Message message = Message.obtain(targetId, conversationType, shopMessage);
        // The second argument is the push text, matching the summary ShopMessageProvider shows;
        // the stored context must still be usable when a callback shows its tip.
        RongIM.getInstance().sendMessage(message, "[商品信息]", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Log.e("IM----", "send Success");
                BaseConstant.showTipInfo(mContext, "分享成功");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode e) {
                Constant.showTipInfo(mContext, "分享失败");
            }
        });
    }
}
