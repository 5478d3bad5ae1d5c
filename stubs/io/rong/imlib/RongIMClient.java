// Stands in for the RongCloud IM SDK's client: this app's one connection to the in-process
// ImServer. Its listeners are called on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    /** A typing status ends this long after the last keystroke heard, or when a message arrives. */
    private static final long TYPING_TIMEOUT = 6000;

    private static RongIMClient sInstance;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;
    private static TypingStatusListener sTypingStatusListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mTypingEnds = new HashMap<>();
    private ImServer.Session mSession;
    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    private final ImServer.Listener mServerListener = new ImServer.Listener() {
        @Override
        public void onMessage(final Message message, final int left) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Runnable typingEnd = mTypingEnds.get(message.getSenderUserId());
                    if (typingEnd != null) {
                        mHandler.removeCallbacks(typingEnd);
                        typingEnd.run();
                    }
                    if (sReceiveMessageListener != null) {
                        sReceiveMessageListener.onReceived(message, left);
                    }
                }
            });
        }

        @Override
        public void onTyping(final Conversation.ConversationType type, final String fromUserId, final String typingContentType) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Runnable typingEnd = mTypingEnds.get(fromUserId);
                    if (typingEnd != null) {
                        mHandler.removeCallbacks(typingEnd);
                    }
                    typingEnd = new Runnable() {
                        @Override
                        public void run() {
                            mTypingEnds.remove(fromUserId);
                            notifyTyping(type, fromUserId, Collections.<TypingMessage.TypingStatus>emptyList());
                        }
                    };
                    mTypingEnds.put(fromUserId, typingEnd);
                    mHandler.postDelayed(typingEnd, TYPING_TIMEOUT);
                    notifyTyping(type, fromUserId, Collections.singletonList(new TypingMessage.TypingStatus(typingContentType)));
                }
            });
        }

        @Override
        public void onKicked(final ImServer.Session session) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSession == session) {
                        mSession = null;
                        setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                    }
                }
            });
        }
    };

    /**
     * Starts a new client. A process inits once; under a test host each test's Application inits
     * again, and the previous client's connection is dropped quietly.
     */
    public static void init(Context context) {
        if (sInstance != null && sInstance.mSession != null) {
            sInstance.mSession.disconnect();
        }
        sInstance = new RongIMClient();
    }

    /** The client, or null before init. */
    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        sTypingStatusListener = listener;
    }

    /**
     * Connects with a token "<imUserId>@<hex>", replacing this client's own earlier connection.
     * Any other token ends in onTokenIncorrect. Needs init first.
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final RongIMClient client = sInstance;
        final String userId = ImServer.userIdOf(token);
        // Only the form "<imUserId>@<hex>" of the token is checked here, on the device, so
        // onTokenIncorrect comes without a server round trip; the SDK instead has RongCloud's
        // servers judge a token they issued.
        if (userId == null) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return client;
        }
        if (client.mSession != null) {
            client.mSession.disconnect();
        }
        client.mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        client.post(new Runnable() {
            @Override
            public void run() {
                client.notifyStatus();
                callback.onSuccess(userId);
            }
        });
        client.mSession = ImServer.connect(token, client.mServerListener);
        return client;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public void logout() {
        if (mSession != null) {
            mSession.disconnect();
            mSession = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Sends through the server; the callback hears the outcome on the main thread. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored in this stub, which sends no pushes; the SDK uses
        // them as the text and extra data of the push that an offline recipient gets.
        final Message sent = mSession == null ? null : mSession.send(message);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAttached(message);
                if (sent != null) {
                    callback.onSuccess(sent);
                } else {
                    callback.onError(message, ErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        if (mSession != null) {
            mSession.sendTyping(type, targetId, typingContentType);
        }
    }

    /** The conversation with targetId, oldest first; empty while not connected. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        return mSession == null ? Collections.<Message>emptyList() : mSession.getMessages(type, targetId);
    }

    public List<String> getConversationTargets() {
        return mSession == null ? Collections.<String>emptyList() : mSession.getConversationTargets();
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        mStatus = status;
        post(new Runnable() {
            @Override
            public void run() {
                notifyStatus();
            }
        });
    }

    private void notifyStatus() {
        if (sConnectionStatusListener != null) {
            sConnectionStatusListener.onChanged(mStatus);
        }
    }

    private void notifyTyping(Conversation.ConversationType type, String userId, Collection<TypingMessage.TypingStatus> statuses) {
        if (sTypingStatusListener != null) {
            sTypingStatusListener.onTypingStatusChanged(type, userId, statuses);
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        /**
         * This stub's connect never calls onError; the SDK calls it when connecting fails for a
         * reason other than a bad token.
         */
        void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages follow in this batch. Returns true when handled. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingMessage.TypingStatus> typingStatusSet);
    }
}
