/*
 * Maps string keys to lists of listeners and delivers a Message to each non-null listener
 * registered under a key. All map and list access happens under one lock object, so registration
 * and delivery from different threads are serialized. Delivery runs the listeners while holding
 * that lock. It loops over a copy of the list, and the lock is reentrant, so a listener may
 * unregister itself inside onMsg without disturbing the loop.
 */
package com.health.client.common.engine;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseMsgLooper {
	
	private final static String TAG = BaseMsgLooper.class.getName();
	
	// message 
	private Map<String, ArrayList<OnMsgListener>> mMsgReceiver = new HashMap<String, ArrayList<OnMsgListener>>();
	private final Object mMsgLock = new Object();
	
	public interface OnMsgListener {
		void onMsg(Message msg);
	}
	
	/**
	 * Empty keys and null listeners are ignored. A listener added twice under one key is stored
	 * twice and called twice per message.
	 */
	public void registerMsgReceiver(final String key, final OnMsgListener msgListener) {
		if (TextUtils.isEmpty(key) || msgListener == null) {
			return;
		}
		
		synchronized (mMsgLock) {
			ArrayList<OnMsgListener> msgListenerList = mMsgReceiver.get(key);
			if (msgListenerList == null) {
				msgListenerList = new ArrayList<OnMsgListener>();
				msgListenerList.add(msgListener);
				mMsgReceiver.put(key, msgListenerList);
			} else {
				msgListenerList.add(msgListener);
			}
		}
	}
	
	/**
	 * A key that has no listener list is left as it is.
	 */
	public void unregisterMsgReceiver(final String key, final OnMsgListener msgListener) {
		synchronized (mMsgLock) {
			ArrayList<OnMsgListener> msgListenerList = mMsgReceiver.get(key);
			if (msgListenerList != null) {
				msgListenerList.remove(msgListener);
			}
		}
	}
	
	/**
	 * Removes one occurrence of the listener from the list of every key; lists left empty stay in
	 * the map.
	 */
	public void unregisterMsgReceiver(final OnMsgListener msgListener) {
		synchronized (mMsgLock) {
			for (Map.Entry<String, ArrayList<OnMsgListener>> mapEntry : mMsgReceiver.entrySet()) {
				mapEntry.getValue().remove(msgListener);
			}
		}
	}
	
	public void sendMessage(final String key, final Message msg) {
		synchronized (mMsgLock) {
			ArrayList<OnMsgListener> msgListenerList = mMsgReceiver.get(key);
			if (msgListenerList != null) {
				ArrayList<OnMsgListener> snapshot = new ArrayList<OnMsgListener>(msgListenerList);
				for (int i=0; i < snapshot.size(); ++i) {
					OnMsgListener onMsgListener = snapshot.get(i);
					if (onMsgListener != null) {
						onMsgListener.onMsg(msg);
					}
				}
			}
		}		
	}	
	
	
}
