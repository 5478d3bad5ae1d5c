/*
 * Puts four fragments in a ViewPager and keeps it in step with a RadioGroup tab bar, where each
 * tab's child index matches its page index. On creation it asks for the IM token and the doctor's
 * IM account. Replies arrive through registered receivers: a token reply connects the IM client,
 * an invalid-token command starts a single logout, and the logout reply returns to Launcher in a
 * fresh task.
 */
package com.health.rehabair.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.fragment.ContactsFragment;
import com.health.rehabair.user.fragment.MainFragment;
import com.health.rehabair.user.fragment.MeFragment;
import com.health.rehabair.user.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

/**
 * Main screen: the home, messages, contacts and me tabs over a bottom tab bar. The fragments'
 * order is fixed: MainFragment at 0 and MeFragment at 3, as the fragments cast them.
 */
public class MainActivityNew extends BaseActivity {

    private List<Fragment> mFragments;
    private ViewPager mViewPager;
    private RadioGroup mRgTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        mFragments = new ArrayList<Fragment>();
        mFragments.add(new MainFragment());
        mFragments.add(new ConversationListFragment());
        mFragments.add(new ContactsFragment());
        mFragments.add(new MeFragment());

        mViewPager = (ViewPager) findViewById(R.id.vp_main);
        // A limit equal to the tab count keeps all four pages' fragments alive while switching, so
        // no tab is rebuilt.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mRgTab = (RadioGroup) findViewById(R.id.rg_main_tab);
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's position among the group's children picks the page, so the
                // buttons must be the group's only children and in page order; false switches
                // pages without scrolling.
                mViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
        // Swiping checks the matching tab, which calls the listener above with the page already
        // shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRgTab.getChildAt(position)).setChecked(true);
            }
        });

        // The chat needs the IM token and the doctor's IM account.
        MyEngine.singleton().getUserMgr().requestIMToken();
        MyEngine.singleton().getIMMessageMgr().requestIMDoctorAccount();
    }

    /**
     * Returns the live list, not a copy; callers index it in the order fixed in onCreate.
     */
    public List<Fragment> getFragment() {
        return mFragments;
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("cmd_invalid_token", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Once logout has started, any further invalid-token commands are ignored.
                if (MyEngine.singleton().getConfig().isLogout()) {
                    return;
                }
                // Marked first, as Launcher does: the logout's own E00005 reply must not log out again.
                MyEngine.singleton().getConfig().setLogout(true);
                MyEngine.singleton().getUserMgr().logout();
            }
        });

        // The IM client connects once its token is known, so that messages arrive, and can be
        // sent (a product shared from the store), before any chat is opened.
        registerMsgReceiver("/im/user/token/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String token = MyEngine.singleton().getConfig().getIMToken();
                // Connecting waits for a successful reply and a non-empty token stored in the
                // config; the connect callbacks take no action.
                if (isMsgOK(msg) && !TextUtils.isEmpty(token)) {
                    RongIM.connect(token, new RongIMClient.ConnectCallback() {
                        @Override
                        public void onTokenIncorrect() {
                        }

                        @Override
                        public void onSuccess(String userId) {
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
                }
            }
        });

        registerMsgReceiver("/account/logout", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Intent intent = new Intent(MainActivityNew.this, Launcher.class);
                intent.putExtra(Constant.LOGOUT, true);
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to this
                // screen; Launcher gets the LOGOUT extra set to true.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Turns off the transition animations; finish then closes this screen as well.
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
}
