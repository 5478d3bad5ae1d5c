/*
 * A list entry built in one of three forms: a title, a doctor or a user. Each constructor sets
 * only its own field, and the other two stay null.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

public class ConstantsItem extends BaseItem {

    public String title;

    public DoctorInfo mDoctorInfo;

    public UserInfo mUserInfo;

    /**
     * Sets only the title, so code reading this entry must check which field is non-null.
     */
    public ConstantsItem(String title, int t) {
        super(t);
        this.title = title;
    }

    public ConstantsItem(DoctorInfo mDoctorInfo, int t) {
        super(t);
        this.mDoctorInfo = mDoctorInfo;
    }

    public ConstantsItem(UserInfo mUserInfo, int t) {
        super(t);
        this.mUserInfo = mUserInfo;
    }
}
