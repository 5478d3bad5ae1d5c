// Stands in for the RongCloud IM SDK: a user as the chat shows it (by name; the stand-in's chat
// shows no portraits, so the portrait is not kept).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String mUserId;
    private final String mName;

    public UserInfo(String userId, String name, Uri portraitUri) {
        mUserId = userId;
        mName = name;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }
}
