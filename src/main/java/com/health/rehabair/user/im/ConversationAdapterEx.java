/*
 * Converts the messages held by the engine's IM message manager into the chat kit's message models
 * and adds them to the list. addMessage counts how many entries the manager holds beyond those
 * already shown and converts only those through toMessage. toMessage picks the content type from
 * the stored class name and the direction by comparing the sender with the logged-in IM user.
 */
package com.health.rehabair.user.im;

import android.content.Context;

import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.im.custommessage.ShopMessage;
import com.jalvofen.health.core.domain.im.IMMessageInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The history list: shows IMMessageMgr's message list, oldest first.
 */
public class ConversationAdapterEx extends MessageListAdapter {
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ConversationAdapterEx(Context context) {
        super(context);
    }

    /**
     * Takes in the messages IMMessageMgr gained since the last call: forward 0 put them in front
     * (older), forward 1 after (newer).
     */
    public void addMessage(int forward) {
        List<IMMessageInfo> list = MyEngine.singleton().getIMMessageMgr().getIMMessageList();
        // If the manager holds no more messages than are shown, added is 0 or less and nothing is
        // added.
        int added = list.size() - getCount();
        for (int i = 0; i < added; i++) {
            if (forward == 1) {
                // getCount grows by one with each add, so it always points at the next new
                // message: with 3 shown and 5 held, this takes list[3], then list[4].
                add(UIMessage.obtain(toMessage(list.get(getCount()))));
            } else {
                // New older messages are expected at the head of the list: with 3 shown and 5
                // held, list[0] goes to slot 0 and list[1] to slot 1.
                add(UIMessage.obtain(toMessage(list.get(i))), i);
            }
        }
        notifyDataSetChanged();
    }

    private Message toMessage(IMMessageInfo info) {
        MessageContent content;
        // Any class name other than ShopMessage's MessageTag value is shown as plain text.
        if (ShopMessage.class.getAnnotation(MessageTag.class).value().equals(info.getClassname())) {
            ShopMessage shopMessage = new ShopMessage();
            shopMessage.setContent(info.getContent());
            content = shopMessage;
        } else {
            content = TextMessage.obtain(info.getContent());
        }
        IMUserInfo me = MyEngine.singleton().getConfig().getIMUserInfo();
        // A message counts as sent only when the current IM user and the sender id are both known
        // and match.
        boolean sent = me != null && info.getFromUserId() != null && info.getFromUserId().equals(me.getImUserId());
        // The conversation target is the other party: the recipient for sent messages and the
        // sender for received ones.
        Message message = Message.obtain(sent ? info.getTargetId() : info.getFromUserId(),
                Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(info.getFromUserId());
        message.setMessageDirection(sent ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        try {
            // A date that is missing or not in the pattern is printed as an error, and the sent
            // time stays unset.
            message.setSentTime(mFormat.parse(info.getDateTime()).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }
}
