/*
 * Conversation fragment for the history screen, which hides the input extension and uses
 * ConversationAdapterEx. On creation it reads the first 20 messages from the local database at
 * offset start, then either asks the host activity to add them or requests server history. Later
 * pages load when a scroll settles at the top or bottom of the list. onScroll sets the isFirstRow
 * and isLastRow flags and onScrollStateChanged acts on them. haveDone blocks another load until
 * the bottom is scrolled out of view. The host must be HistoryMessageActivity and the arguments
 * must be set.
 */
package com.health.rehabair.user.im;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.health.client.common.utils.Utils;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.jalvofen.health.core.domain.im.IMMessageInfo;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

import java.util.List;

public class ConversationFragmentEx extends ConversationFragment {
	public ConversationAdapterEx adapter;
	/**
	 * Set by casting the host in onCreateView; any other host activity throws ClassCastException
	 * there.
	 */
	HistoryMessageActivity activity;
	private int type;
	boolean isLastRow = false;
	boolean isFirstRow = false;
	boolean haveDone = false;
	/**
	 * Database offset for local paging. It moves forward by 20 after the first read and after each
	 * top load that finds local rows.
	 */
	private int start = 0;
	private int count = 20;
	@Override
	public MessageListAdapter onResolveAdapter(Context context) {
		return new ConversationAdapterEx(context);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.rc_extension).setVisibility(View.GONE);
		activity = (HistoryMessageActivity) getActivity();
		Bundle bundle = getArguments();
		// The type argument is passed on to updateList as the adapter's direction value.
		type = bundle.getInt("type");
		String archivesId = bundle.getString("id");

		List<IMMessageInfo> list = MyEngine.singleton().getIMMessageMgr().getIMMessageListFromDB(start, count);
		activity.showWaitDialog();
		if(list!=null && list.size()>0){
			activity.updateList(type);
		}else{
			// With no local rows the server is asked with a null time and 0.
			// HistoryMessageActivity's receiver handles the reply and hides the wait dialog.
			MyEngine.singleton().getIMMessageMgr().getIMHistoryMessage(null,0);
		}
		// The offset advances here whether or not the first read returned rows.
		start+=20;
		return view;
	}
	@Override
	protected void initFragment(Uri uri) {
		super.initFragment(uri);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		ListAdapter adapter = view.getAdapter();
		if (adapter == null) {
			return;
		}
		Log.e("1--------", firstVisibleItem + "---" + visibleItemCount+ "---"+totalItemCount);
		isFirstRow = false;
		isLastRow = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;


		// At the top only when the first item is visible and no load is pending.
		if (firstVisibleItem == 0 && totalItemCount == view.getCount()&&totalItemCount>0&&!haveDone) {
			isFirstRow=true;
		}
		if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0&&!haveDone){
			isLastRow=true;
		}
		// Scrolling the bottom out of view re-arms loading. For example, first 0, visible 10 and
		// total 30 gives 10 < 30, which clears haveDone.
		if(firstVisibleItem+visibleItemCount<totalItemCount&&totalItemCount>0&&haveDone){
			haveDone=false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!haveDone && isFirstRow&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			haveDone=true;
			isFirstRow=false;
			activity.showWaitDialog();
			adapter = (ConversationAdapterEx)getMessageAdapter();
			// The sent time of the oldest loaded message, formatted as text, is the cursor for a
			// server request when the database has no more rows.
			String timeStamp = Utils.timeStamp2Date(adapter.getItem(0).getMessage().getSentTime(),"yyyy-MM-dd HH:mm:ss");
			List<IMMessageInfo> list = MyEngine.singleton().getIMMessageMgr().getIMMessageListFromDB(start, count);
			if(list!=null&&list.size()>0){
				activity.updateList(type);
				start+=20;
			}else{
				// Top loads pass 0 and bottom loads pass 1. HistoryMessageActivity reads a
				// "forward" value from the reply to choose the adapter direction.
				MyEngine.singleton().getIMMessageMgr().getIMHistoryMessage(timeStamp,0);
			}
		}
		if(!haveDone && isLastRow && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				haveDone=true;
				isLastRow=false;
			activity.showWaitDialog();
			adapter = (ConversationAdapterEx)getMessageAdapter();
			// Bottom loads always go to the server, using the newest loaded message's sent time.
			String timeStamp = Utils.timeStamp2Date(adapter.getItem(adapter.getCount()-1).getMessage().getSentTime(),"yyyy-MM-dd HH:mm:ss");
				MyEngine.singleton().getIMMessageMgr().getIMHistoryMessage(timeStamp, 1);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
