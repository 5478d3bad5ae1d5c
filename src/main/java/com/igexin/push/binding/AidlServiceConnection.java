/*
 * Handles Android service binding for one keyed connection, changing the manager's shared
 * connections map only while the manager state is active. On connect, the binder is wrapped in a
 * proxy, the connection is stored under serviceKey, and its callback decides whether to keep it; a
 * -1 result or any exception removes the entry again. On disconnect, the stored entry is removed
 * and every key returned for its target key is dropped from pendingKeys, with "S-" keys first
 * saved as session records.
 */
package com.igexin.push.binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.igexin.push.core.PushState;
import com.igexin.push.core.PushCenter;
import com.igexin.push.core.PushConfig;
import com.igexin.push.network.message.SessionRecord;
import com.igexin.sdk.aidl.AidlProxyFactory;

import java.util.List;

class AidlServiceConnection implements ServiceConnection {

	final String serviceKey;

	final AsnlConnection connection;

	final ConnectionManager manager;

	AidlServiceConnection(ConnectionManager manager, AsnlConnection connection, String serviceKey) {
		this.manager = manager;
		this.connection = connection;
		this.serviceKey = serviceKey;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// In any other state both callbacks do nothing, so no entry is added or cleared.
		if (this.manager.state == PushState.active) {
			try {
				this.connection.setService(AidlProxyFactory.asInterface(iBinder));
				// The entry is stored before the callback runs, which is why rejection and failure
				// must remove it again.
				this.manager.connections.put(this.serviceKey, this.connection);

				// a result of -1 means the connection was rejected
				if (this.connection.getCallback().onASNLConnected(this.connection.getLocalId(), this.connection.getRemoteId(), this.serviceKey, 0L) == -1) {
					this.manager.connections.remove(this.serviceKey);
				} else if (PushConfig.asnlNetworkEnabled) {
					this.connection.getCallback().onASNLNetworkConnected();
				}
			} catch (Exception e) {
				this.manager.connections.remove(this.serviceKey);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		AsnlConnection disconnected;
		List<String> keys;
		if (this.manager.state == PushState.active) {
			disconnected = (AsnlConnection) this.manager.connections.get(this.serviceKey);
			// Null when the connect step never stored this key or already removed it, so there is
			// nothing to clean up.
			if (disconnected == null) {
				return;
			}
			this.manager.connections.remove(this.serviceKey);
			keys = this.manager.getKeysForTarget(disconnected.getTargetKey());
			if (keys.size() != 0) {
				// drop the keys tied to the lost connection, saving a session record for each "S-" key
				for (int i = 0; i < keys.size(); i++) {
					String key = keys.get(i);
					if (key.startsWith("S-")) {
						SessionRecord sessionRecord = new SessionRecord();
						// For key "S-42", substring(2) gives "42", parsed to 42L; "S-042" is saved
						// under "S-42", and a non-numeric suffix throws NumberFormatException out
						// of this callback.
						sessionRecord.sessionId = Long.valueOf(key.substring(2));
						PushCenter.getInstance().getSessionStore().save("S-" + String.valueOf(sessionRecord.sessionId), sessionRecord, true);
					}
					this.manager.pendingKeys.remove(key);
				}
			}
		}
	}
}
