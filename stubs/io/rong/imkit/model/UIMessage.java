// Stands in for the RongCloud IM kit: a message as one row of the conversation list.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private final Message mMessage;

    private UIMessage(Message message) {
        mMessage = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return mMessage;
    }

    public Message.MessageDirection getMessageDirection() {
        return mMessage.getMessageDirection();
    }
}
