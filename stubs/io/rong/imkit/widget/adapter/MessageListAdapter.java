// Stands in for the RongCloud IM kit: the rows of a conversation. Each row is built in code: the
// sender's name (from RongUserInfoManager, i.e. the app's user-info provider) over the content,
// drawn by the provider registered for its class, else as plain text (a text message's text, else
// a short label of its kind). Taps go to the app's ConversationBehaviorListener first, then to the
// provider.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<UIMessage> mMessages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void add(UIMessage message) {
        mMessages.add(message);
    }

    public void add(UIMessage message, int position) {
        mMessages.add(position, message);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage uiMessage = getItem(position);
        final Message message = uiMessage.getMessage();
        final MessageContent content = message.getContent();
        // convertView is ignored, so each call builds a fresh row, where the kit's adapter
        // recycles rows.
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);

        final UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        // This name text takes the place of the kit's portrait image: its taps and long taps are
        // what reach onUserPortraitClick and onUserPortraitLongClick.
        TextView name = new TextView(mContext);
        name.setText(user != null ? user.getName() : message.getSenderUserId());
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onUserPortraitClick(mContext, message.getConversationType(), user);
                }
            }
        });
        name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onUserPortraitLongClick(mContext, message.getConversationType(), user);
            }
        });
        row.addView(name);

        final IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
        View body;
        if (provider != null) {
            body = provider.newView(mContext, row);
            provider.bindView(body, position, content, uiMessage);
        } else {
            TextView text = new TextView(mContext);
            text.setText(content instanceof TextMessage ? ((TextMessage) content).getContent()
                    : content instanceof ImageMessage ? "[图片]"
                    : content instanceof VoiceMessage ? "[语音]"
                    : content instanceof LocationMessage ? "[位置]" : "[消息]");
            body = text;
        }
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageClick(mContext, v, message)) && provider != null) {
                    provider.onItemClick(v, position, content, uiMessage);
                }
            }
        });
        body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageLongClick(mContext, v, message)) && provider != null) {
                    provider.onItemLongClick(v, position, content, uiMessage);
                }
                return true;
            }
        });
        row.addView(body);
        return row;
    }
}
