// Stands in for the RongCloud IM SDK's push: what a push notification carries.
package io.rong.push.notification;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;

/**
 * This stub keeps three fields and has no getters, unlike the SDK class, which offers
 * getConversationType, getTargetId and getPushContent.
 */
public class PushNotificationMessage implements Serializable {
    private final Conversation.ConversationType mConversationType;
    private final String mTargetId;
    private final String mPushContent;

    public PushNotificationMessage(Conversation.ConversationType conversationType, String targetId, String pushContent) {
        mConversationType = conversationType;
        mTargetId = targetId;
        mPushContent = pushContent;
    }

    @Override
    public String toString() {
        return "PushNotificationMessage{" + mConversationType + ", targetId=" + mTargetId + ", " + mPushContent + "}";
    }
}
