// Stands in for the RongCloud IM kit: the app's entry to chat. Connects through RongIMClient to
// the in-process ImServer, keeps the app's providers and listeners, the message templates (one
// MessageProvider per content class, from its @ProviderTag), and opens private chats through the
// app's conversation activity (implicit VIEW of rong://<package>/conversation/private?targetId=&title=).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static RongIM sInstance;
    private static RongIMClient.OnReceiveMessageListener sReceiveMessageListener;
    private static ConversationBehaviorListener sConversationBehaviorListener;
    private static ConversationListBehaviorListener sConversationListBehaviorListener;
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> sTemplates = new HashMap<>();
    /** Open conversation views; each hears every message received or sent. */
    private static final List<RongIMClient.OnReceiveMessageListener> sConversationListeners = new ArrayList<>();

    private OnSendMessageListener mSendMessageListener;

    public static void init(Context context) {
        RongIMClient.init(context);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (sReceiveMessageListener != null && sReceiveMessageListener.onReceived(message, left)) {
                    return true;
                }
                showInConversations(message);
                return false;
            }
        });
        if (sInstance == null) {
            sInstance = new RongIM();
        }
    }

    /** The kit, or null before init. */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    /** Kept for group conversations, which the stand-in's chat does not show. */
    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sConversationBehaviorListener = listener;
    }

    /** Heard by the conversation list on a tap. */
    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        sConversationListBehaviorListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    /** Content travels as objects inside this process, so a content class needs no decoder. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    /** Registers the provider that draws the content class named in its @ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        sTemplates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** For the kit's views: the provider registered for a content class, or null. */
    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> type) {
        return sTemplates.get(type);
    }

    /** For the kit's views. */
    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return sConversationListBehaviorListener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sConversationBehaviorListener;
    }

    /** For the kit's views: hear each message received or sent while the view is open. */
    public static void addConversationListener(RongIMClient.OnReceiveMessageListener listener) {
        sConversationListeners.add(listener);
    }

    public static void removeConversationListener(RongIMClient.OnReceiveMessageListener listener) {
        sConversationListeners.remove(listener);
    }

    private static void showInConversations(Message message) {
        for (RongIMClient.OnReceiveMessageListener listener : new ArrayList<>(sConversationListeners)) {
            listener.onReceived(message, 0);
        }
    }

    /** Opens the private chat with targetId in the app's activity for rong://.../conversation/private. */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        mSendMessageListener = listener;
    }

    /** The stand-in's chat shows no new-message or unread badges. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    public void enableUnreadMessageIcon(boolean enable) {
    }

    /** Accepted; the stand-in's chat shows no read receipts. */
    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
    }

    /**
     * Sends through the client after the app's send listener has seen (and may have replaced or,
     * with null, dropped) the message. A sent message also shows in its open conversation.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (mSendMessageListener != null) {
            message = mSendMessageListener.onSend(message);
            if (message == null) {
                return;
            }
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                showInConversations(message);
                if (mSendMessageListener != null) {
                    mSendMessageListener.onSent(message, null);
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (mSendMessageListener != null) {
                    mSendMessageListener.onSent(message, SentMessageErrorCode.NOT_CONNECTED);
                }
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        });
    }

    public enum SentMessageErrorCode {
        NOT_CONNECTED
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface OnSendMessageListener {
        /** Returns the message to send, or null to send nothing. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /** Answers true when the app handled the event, so the kit does nothing more. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    /** Named by the app's conversation screen, which never uses it. */
    public interface IGroupMemberCallback {
    }

    /** Named by the app (LocationProvider.LocationCallback), which never uses it. */
    public interface LocationProvider {
        interface LocationCallback {
        }
    }
}
