/*
 * Connects the app to the RongCloud IM SDK through one shared object. That object acts as the
 * SDK's listener for conversations, conversation lists, incoming messages and connection status,
 * and as its user and group info provider. init builds the single instance, and its constructor
 * registers it with RongIM. The constructor also registers the shop message type and its view
 * provider, swaps in the app's extension module, and sets read-receipt and unread-icon options.
 * User info is resolved from the app engine's user, doctor and friend managers, and being kicked
 * offline logs the user out.
 */
package com.health.rehabair.user.im;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.im.custommessage.ShopMessage;
import com.health.rehabair.user.im.custommessage.ShopMessageProvider;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * 融云相关监听 事件集合类
 *
 */
public class RCAppContext implements RongIM.ConversationListBehaviorListener,
        RongIMClient.OnReceiveMessageListener,
        RongIM.UserInfoProvider,
        RongIM.ConversationBehaviorListener,
        RongIMClient.ConnectionStatusListener,
        RongIM.GroupInfoProvider {

    /**
     * Holds the single instance; getInstance returns null until init has run.
     */
    private static RCAppContext mRongCloudInstance;

    @Override
    public Group getGroupInfo(String s) {
        return null;
    }

    /**
     * Context captured at construction and later used for the logout tip in onChanged; the
     * singleton keeps holding it for as long as the instance exists.
     */
    private Context mContext;
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;


    /**
     * Construction alone registers every listener and provider with RongIM, so the SDK starts
     * calling back into this object once the constructor has run.
     */
    public RCAppContext(Context context) {
        mContext = context;
        initListener();
    }

    /**
     * 初始化 RCAppContext 单例。
     *
     * @param context 上下文
     */
    public static void init(Context context) {

        // The unsynchronized test skips the lock once the instance exists, and the second test
        // inside the lock keeps two racing first calls from both constructing. Later calls with
        // another context keep the first context.
        if (mRongCloudInstance == null) {

            synchronized (RCAppContext.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RCAppContext(context);
                }
            }
        }
    }

    /**
     * 获得RCAppContext实例
     *
     * @return RCAppContext
     */
    public static RCAppContext getInstance() {
        return mRongCloudInstance;
    }


    private void initListener() {

        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);

        //设置用户信息的提供者。
        RongIM.setUserInfoProvider(this, false);

        // Group info comes from getGroupInfo with the SDK's cache flag on, while the user provider
        // above is registered with it off, so user lookups are not cached by the SDK.
        RongIM.setGroupInfoProvider(this, true);
        //注册会话中自定义消息
        registerMessageType();
        //设置输入区的provider
        setInputProvider();

        //设置需要发送已读回执的消息类型
        setReadReceiptConversationType();
        //设置接收消息的监听器
        RongIM.setOnReceiveMessageListener(this);

        //开启新消息提醒。
        RongIM.getInstance().enableNewComingMessageIcon(true);
        //开启未读消息数目的显示。
        RongIM.getInstance().enableUnreadMessageIcon(true);

        RongIM.setConnectionStatusListener(this);
    }

    /**
     * 设置需要发送已读回执的消息类型。
     */
    private void setReadReceiptConversationType() {

        // Read receipts are enabled for one-to-one, group and discussion conversations; other
        // types such as customer service are left out.
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION
        };
        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
    }

    private void registerMessageType() {

        // The ShopMessage content class and its ShopMessageProvider are registered together so
        // received shop messages can be decoded and drawn as product cards.
        RongIM.registerMessageType(ShopMessage.class);
        //注册自定义消息模板
        RongIM.registerMessageTemplate(new ShopMessageProvider());
    }

    private void setInputProvider() {

        // Looks for the SDK's default extension module and, if one is present, replaces it with
        // MyExtensionModule. When the list is null or holds no DefaultExtensionModule, the module
        // list is left as it is.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    // Only the first DefaultExtensionModule found is replaced.
                    break;
                }
            }
            if (defaultModule != null) {
                // 用自定义模块替换默认的扩展模块
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
            }

        }
    }

    /**
     * 融云SDK事件监听处理<br/>
     * 注意：该监听只负责接收消息，如要处理页面跟新的UI业务，发广播通知更新界面
     *
     * @param message 接收到融云IM服务器传送过来的消息
     * @return false，不拦截消息
     */
    @Override
    public boolean onReceived(final Message message, int i) {

        Object object = message.getContent();
        if (object instanceof ContactNotificationMessage || object instanceof GroupNotificationMessage) {
        } else if (object instanceof ImageMessage) {
        } else if (object instanceof TextMessage) {
        }
        return false;
    }

    @Override
    public UserInfo getUserInfo(String id) {

        // Lookups run in a fixed order: the logged-in user, then the current doctor, then a doctor
        // friend, then a user friend. The first match wins, and null is returned when none
        // matches.
        IMUserInfo mIMUserInfo = MyEngine.singleton().getUserMgr().getIMUserInfo();
        if(mIMUserInfo!=null) {
            // The logged-in user is returned only when id, name and portrait are all set. A
            // missing portrait falls through to the later lookups rather than producing an entry
            // without one.
            if (mIMUserInfo.getImUserId() != null && id.equals(mIMUserInfo.getImUserId())
                    && mIMUserInfo.getImPortrait() != null
                    && mIMUserInfo.getImUserName() != null) {
                return new UserInfo(mIMUserInfo.getImUserId(), mIMUserInfo.getImUserName(), Uri.parse(mIMUserInfo.getImPortrait()));
            }
        }
        // 医生的用户信息
        IMUserInfo mImDocInfo = MyEngine.singleton().getDoctorMgr().getImDoctorInfo();
        if (mImDocInfo != null) {
            if (mImDocInfo.getImUserId() != null && id.equals(mImDocInfo.getImUserId())
                    && mImDocInfo.getImPortrait() != null
                    && mImDocInfo.getImUserName() != null) {
                return new UserInfo(mImDocInfo.getImUserId(), mImDocInfo.getImUserName(), Uri.parse(mImDocInfo.getImPortrait()));
            }
        }

        // 获取医生好友
        DoctorInfo doctorInfo = MyEngine.singleton().getFriendMgr().getIMDoctorInfo(id);
        // Friend entries accept a missing portrait: a null or empty portrait leaves url as "", so
        // Uri.parse gets an empty string instead of null. The returned id is the friend's own IM
        // id, not the requested one.
        if (doctorInfo != null) {
            String url = "";
            if (!TextUtils.isEmpty(doctorInfo.getPortrait())) {
                url = doctorInfo.getPortrait();
            }
            return new UserInfo(doctorInfo.getImUserId(), doctorInfo.getName(),
                    Uri.parse(url));
        }
        // 获取用户的用户信息
        com.jalvofen.health.core.domain.user.UserInfo userinfo = MyEngine.singleton().getFriendMgr().getIMUserInfo(id);
        if (userinfo != null) {
            String url = "";
            if (!TextUtils.isEmpty(userinfo.getPortrait())) {
                url = userinfo.getPortrait();
            }
            return new UserInfo(userinfo.getImUserId(), userinfo.getName(),
                    Uri.parse(url));
        }
        return null;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {

        boolean result = false;

        MessageContent messageContent = message.getContent();

        if (messageContent instanceof LocationMessage) {
        } else if (messageContent instanceof ImageMessage) {
        }
        return result;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo info) {

        // Returns false for customer-service, public-service and app public-service conversations,
        // leaving those portrait clicks to the SDK. Any other conversation type gets true, so the
        // click counts as handled here.
        if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE
                || conversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            return false;
        }
        return true;

    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

        return false;
    }
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {

        return false;
    }
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only KICKED_OFFLINE_BY_OTHER_CLIENT is acted on: the session is logged out before the
        // tip is shown with the stored context. Every other status passes through the switch with
        // no action.
        switch (connectionStatus) {
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                MyEngine.singleton().getUserMgr().logout();
                Constant.showTipInfo(mContext, R.string.str_logout);
                break;
        }
    }
}
