package com.health.rehabair.user.im.custommessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A product shared in a chat. The content is the JSON that SendMessageUtil builds and
 * CustomMessageUtil reads ({"custom_data": product JSON, "customizeMessageType": "1"}).
 */
@MessageTag(value = "RA:ShopMsg", flag = MessageTag.ISCOUNTED)
public class ShopMessage extends MessageContent {
    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
