package com.health.rehabair.user;

import android.os.Bundle;

import com.health.client.common.BaseActivity;
import com.health.rehabair.user.fragment.UserInfoFragment;

/**
 * A bound patient's page. UserInfoFragment shows the person ContactsFragment stored with
 * Config.setMyUserInfo before starting this screen.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_user_info, new UserInfoFragment()).commit();
        }
    }
}
