// Stands in for the RongCloud IM kit: the conversation list, built in code. Each row is a private
// conversation of the connected user, named through the app's user-info provider; a tap goes to
// the app's conversation-list listener first, then opens the private chat.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private final List<String> mTargets = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    private final RongIMClient.OnReceiveMessageListener mListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            refresh();
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setTag("rc_conversation_list");
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                // The listener gets a new, empty UIConversation, not the tapped row's conversation
                // as in the kit, so that argument does not tell it which row was tapped.
                if (listener == null || !listener.onConversationClick(getActivity(), view, new UIConversation())) {
                    RongIM.getInstance().startPrivateChat(getActivity(), mTargets.get(position), mAdapter.getItem(position));
                }
            }
        });
        RongIM.addConversationListener(mListener);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIM.removeConversationListener(mListener);
        super.onDestroyView();
    }

    private void refresh() {
        if (mAdapter == null || RongIMClient.getInstance() == null) {
            return;
        }
        mTargets.clear();
        mTargets.addAll(RongIMClient.getInstance().getConversationTargets());
        mAdapter.clear();
        // Rows show only the user's name, or the target id when no name is known, with no last
        // message, time or unread count as in the kit's list.
        for (String target : mTargets) {
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(target);
            mAdapter.add(info != null && info.getName() != null ? info.getName() : target);
        }
    }
}
