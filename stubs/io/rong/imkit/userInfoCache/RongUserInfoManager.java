// Stands in for the RongCloud IM kit: user info as the chat shows it. Asks the app's provider for
// users not in the cache; keeps the answers only when the app asked for caching.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();

    private final Map<String, UserInfo> mCache = new HashMap<>();
    private RongIM.UserInfoProvider mUserInfoProvider;
    private boolean mCacheUserInfo;
    private RongIM.GroupInfoProvider mGroupInfoProvider;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        mUserInfoProvider = provider;
        mCacheUserInfo = isCacheUserInfo;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider) {
        mGroupInfoProvider = provider;
    }

    public void setUserInfo(UserInfo userInfo) {
        mCache.put(userInfo.getUserId(), userInfo);
    }

    /** The cached info, else the provider's answer; null when neither knows the user. */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = mCache.get(userId);
        if (info == null && mUserInfoProvider != null && userId != null) {
            info = mUserInfoProvider.getUserInfo(userId);
            if (info != null && mCacheUserInfo) {
                mCache.put(userId, info);
            }
        }
        return info;
    }
}
