// Stands in for the RongCloud IM service: one in-memory server shared by every client in this
// process. A token "<imUserId>@<hex>" (as the app's server stand-in issues them) connects that
// user; a second connection of the same user kicks the first off. Messages are kept here, in the
// order sent, and delivered to the target's session (at once when it is connected, else when it
// next connects).
//
// Tests act as another user through it directly, e.g. the doctor:
//   ImServer.Session doctor = ImServer.connect("doc1@0a", null);
//   doctor.send(Message.obtain("user1", Conversation.ConversationType.PRIVATE, TextMessage.obtain("hi")));
//   doctor.sendTyping(Conversation.ConversationType.PRIVATE, "user1", "RC:TxtMsg");
//   doctor.getMessages(Conversation.ConversationType.PRIVATE, "user1");  // both directions
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImServer {

    /** What a session hears from the server; called on the sender's thread. */
    public interface Listener {
        void onMessage(Message message, int left);

        void onTyping(Conversation.ConversationType type, String fromUserId, String typingContentType);

        void onKicked(Session session);
    }

    private static final Map<String, Session> sOnline = new HashMap<>();
    private static final List<Record> sRecords = new ArrayList<>();

    private ImServer() {
    }

    /** The user id of a token "<imUserId>@<hex>", or null when the token is not one. */
    public static String userIdOf(String token) {
        int at = token == null ? -1 : token.indexOf('@');
        if (at <= 0 || !token.substring(at + 1).matches("[0-9a-fA-F]+")) {
            return null;
        }
        return token.substring(0, at);
    }

    /**
     * Connects the token's user (listener may be null) and hands it the messages that waited for
     * it. Returns null for a bad token.
     */
    public static synchronized Session connect(String token, Listener listener) {
        String userId = userIdOf(token);
        if (userId == null) {
            return null;
        }
        Session session = new Session(userId, listener);
        Session old = sOnline.put(userId, session);
        if (old != null) {
            old.mOnline = false;
            if (old.mListener != null) {
                old.mListener.onKicked(old);
            }
        }
        List<Record> waiting = new ArrayList<>();
        for (Record record : sRecords) {
            if (!record.mDelivered && record.mTo.equals(userId)) {
                waiting.add(record);
            }
        }
        for (int i = 0; i < waiting.size(); i++) {
            session.deliver(waiting.get(i), waiting.size() - 1 - i);
        }
        return session;
    }

    /** Forgets every session and message (for tests). */
    public static synchronized void reset() {
        sOnline.clear();
        sRecords.clear();
    }

    private static final class Record {
        final String mFrom;
        final String mTo;
        final Conversation.ConversationType mType;
        final MessageContent mContent;
        final long mTime = System.currentTimeMillis();
        boolean mDelivered;

        Record(String from, String to, Conversation.ConversationType type, MessageContent content) {
            mFrom = from;
            mTo = to;
            mType = type;
            mContent = content;
        }

        boolean between(Conversation.ConversationType type, String userId, String otherId) {
            return mType == type && (mFrom.equals(userId) && mTo.equals(otherId)
                    || mFrom.equals(otherId) && mTo.equals(userId));
        }

        Message viewOf(String userId) {
            boolean sent = mFrom.equals(userId);
            Message message = Message.obtain(sent ? mTo : mFrom, mType, mContent);
            message.setSenderUserId(mFrom);
            message.setMessageDirection(sent ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSentTime(mTime);
            return message;
        }
    }

    /** One connected client of one user. */
    public static final class Session {
        private final String mUserId;
        private final Listener mListener;
        private boolean mOnline = true;

        private Session(String userId, Listener listener) {
            mUserId = userId;
            mListener = listener;
        }

        public String getUserId() {
            return mUserId;
        }

        public boolean isOnline() {
            synchronized (ImServer.class) {
                return mOnline;
            }
        }

        /**
         * Sends the message to its target and fills in sender, direction and time. Returns it, or
         * null when this session is no longer connected.
         */
        public Message send(Message message) {
            synchronized (ImServer.class) {
                if (!mOnline) {
                    return null;
                }
                Record record = new Record(mUserId, message.getTargetId(), message.getConversationType(), message.getContent());
                sRecords.add(record);
                message.setSenderUserId(mUserId);
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setSentTime(record.mTime);
                Session target = sOnline.get(record.mTo);
                if (target != null) {
                    target.deliver(record, 0);
                }
                return message;
            }
        }

        /** Tells the target that this user is typing content of the given object name. */
        public void sendTyping(Conversation.ConversationType type, String targetId, String typingContentType) {
            synchronized (ImServer.class) {
                Session target = sOnline.get(targetId);
                if (mOnline && target != null && target.mListener != null) {
                    target.mListener.onTyping(type, mUserId, typingContentType);
                }
            }
        }

        /** The conversation with otherId, oldest first, as this user sees it. */
        public List<Message> getMessages(Conversation.ConversationType type, String otherId) {
            synchronized (ImServer.class) {
                List<Message> list = new ArrayList<>();
                for (Record record : sRecords) {
                    if (record.between(type, mUserId, otherId)) {
                        list.add(record.viewOf(mUserId));
                    }
                }
                return list;
            }
        }

        /** The users this one has private conversations with, the latest conversation first. */
        public List<String> getConversationTargets() {
            synchronized (ImServer.class) {
                List<String> targets = new ArrayList<>();
                for (int i = sRecords.size() - 1; i >= 0; i--) {
                    Record record = sRecords.get(i);
                    String other = record.mFrom.equals(mUserId) ? record.mTo
                            : record.mTo.equals(mUserId) ? record.mFrom : null;
                    if (other != null && record.mType == Conversation.ConversationType.PRIVATE
                            && !targets.contains(other)) {
                        targets.add(other);
                    }
                }
                return targets;
            }
        }

        public void disconnect() {
            synchronized (ImServer.class) {
                mOnline = false;
                if (sOnline.get(mUserId) == this) {
                    sOnline.remove(mUserId);
                }
            }
        }

        private void deliver(Record record, int left) {
            record.mDelivered = true;
            if (mListener != null) {
                mListener.onMessage(record.viewOf(mUserId), left);
            }
        }
    }
}
