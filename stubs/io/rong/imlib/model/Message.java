// Stands in for the RongCloud IM SDK: one message of a conversation, as seen by one user (the
// target is the other side, the direction is SEND for messages that user sent).
package io.rong.imlib.model;

public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private String mTargetId;
    private Conversation.ConversationType mConversationType;
    private MessageContent mContent;
    private String mSenderUserId;
    private MessageDirection mMessageDirection = MessageDirection.SEND;
    private long mSentTime;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.mTargetId = targetId;
        message.mConversationType = type;
        message.mContent = content;
        return message;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public MessageContent getContent() {
        return mContent;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        mSenderUserId = senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return mMessageDirection;
    }

    public void setMessageDirection(MessageDirection direction) {
        mMessageDirection = direction;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public void setSentTime(long sentTime) {
        mSentTime = sentTime;
    }
}
