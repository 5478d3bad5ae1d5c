// Stands in for the RongCloud IM kit: the conversation screen, built in code (no resources). Its
// URI rong://<package>/conversation/<type>?targetId=<id> names the conversation; it lists the
// messages (a ListView tagged "rc_list"), adds those received or sent while open, and sends the
// text of its field (tagged "rc_edit_text") on the send button (tagged "rc_send"), telling the
// other side while the user types. The input bar gets the app's id R.id.rc_extension when the
// app declares one.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment implements AbsListView.OnScrollListener {
    private Uri mUri;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private MessageListAdapter mAdapter;
    private ListView mListView;
    private EditText mInput;

    private final RongIMClient.OnReceiveMessageListener mMessageListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            if (mTargetId != null && mTargetId.equals(message.getTargetId())
                    && message.getConversationType() == mConversationType) {
                mAdapter.add(UIMessage.obtain(message));
                showLatest();
            }
            return false;
        }
    };

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public MessageListAdapter getMessageAdapter() {
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mAdapter = onResolveAdapter(context);
        mListView = new ListView(context);
        mListView.setTag("rc_list");
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        int barId = context.getResources().getIdentifier("rc_extension", "id", context.getPackageName());
        if (barId != 0) {
            inputBar.setId(barId);
        }
        // The input area is only this text field and the send button; unlike the kit's
        // RongExtension, no emoji, voice or plugin panels are built, whatever modules
        // RongExtensionManager holds.
        mInput = new EditText(context);
        mInput.setTag("rc_edit_text");
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && mTargetId != null && RongIMClient.getInstance() != null) {
                    RongIMClient.getInstance().sendTypingStatus(mConversationType, mTargetId,
                            TextMessage.class.getAnnotation(MessageTag.class).value());
                }
            }
        });
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setTag("rc_send");
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);

        RongIM.addConversationListener(mMessageListener);
        initFragment(mUri);
        return root;
    }

    /** Reads the conversation from the URI and lists its messages so far. */
    protected void initFragment(Uri uri) {
        if (uri == null) {
            return;
        }
        mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");
        if (mTargetId != null && RongIMClient.getInstance() != null) {
            // Every stored message of the conversation is added in this one pass with no page
            // size, unlike the kit, which loads history a page at a time as the list is pulled
            // back; the scroll callbacks below are empty for that reason.
            for (Message message : RongIMClient.getInstance().getMessages(mConversationType, mTargetId)) {
                mAdapter.add(UIMessage.obtain(message));
            }
            showLatest();
        }
    }

    private void showLatest() {
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() > 0) {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    private void sendText() {
        String text = mInput.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || mTargetId == null || RongIM.getInstance() == null) {
            return;
        }
        mInput.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text)),
                null, null, null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onDestroyView() {
        RongIM.removeConversationListener(mMessageListener);
        super.onDestroyView();
    }
}
