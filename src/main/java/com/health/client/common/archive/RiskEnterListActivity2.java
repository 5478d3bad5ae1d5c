/*
 * Presents two tabbed pages, an overview fragment and a prescription fragment, in a ViewPager tied
 * to a TabLayout. A background image fades out and back in on each page change. onCreate must call
 * initView before initFragments, because initFragments uses the pager and tab views that initView
 * looks up. Tab titles, page count and fragment order all come from CHANNELS, so the fragments
 * list has to be built in the same order. The back image closes the screen through back().
 */
package com.health.client.common.archive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.fragment.OverviewFragment;
import com.health.client.common.fragment.PrescriptionFragment;
import com.health.client.common.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类: RiskEnterListActivity2<br>
 * 描述: 风险与处方的入口列表<br>
 */
public class RiskEnterListActivity2 extends BaseListActivity implements View.OnClickListener {
    /**
     * Index 0 is the overview page and index 1 the prescription page. getCount and getPageTitle
     * read this array directly.
     */
    private static final String[] CHANNELS = new String[]{"概况", "处方"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private ViewPager mViewPager;
    private ImageView mImageView;
    private ImageView mIvBack;
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    private TabFragmentPagerAdapter adapter;
    private String userId;
    /**
     * Indexed by the selected page position. With two pages, only the first two images are ever
     * shown.
     */
    int mImageArray[] = {R.drawable.bg_risk_enter_1,R.drawable.bg_risk_enter_2
    ,R.drawable.bg_risk_enter_3,R.drawable.bg_risk_enter_4
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_enter_list2);
        initView();
        initFragments();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        // Each fragment receives its own tab title as the argument to newInstance.
        fragments.add(OverviewFragment.newInstance(CHANNELS[0]));
        fragments.add(PrescriptionFragment.newInstance(CHANNELS[1]));
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter, so it has to run after setAdapter,
        // and it takes the tab titles from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The dismiss animation plays first. When it ends, the background image is swapped
                // and the show animation is started on the same view.
                Animation dismiss = AnimationUtils.loadAnimation(RiskEnterListActivity2.this,R.anim.anim_dismiss);
                dismiss.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // position is final, so this later callback sees the page that was
                        // selected. It must stay below the length of mImageArray.
                        mImageView.setImageResource(mImageArray[position]);
                        mImageView.startAnimation(AnimationUtils.loadAnimation(RiskEnterListActivity2.this,R.anim.anim_show));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mImageView.startAnimation(dismiss);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.iv_bg);
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        tabLayout =  (TabLayout)findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        StatusBarUtil.immersive(this);
        // Here the pager, rather than a title bar, is the view padded for the immersive status
        // bar.
        StatusBarUtil.setPaddingSmart(this, mViewPager);
    }

    @Override
    protected void onAvatarLoaded(View view, int pos, String url, Bitmap bitmap) {
    }

    @Override
    protected void onImageLoaded(View view, int pos, String imageId, int state, Bitmap bitmap) {
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only iv_back is registered with this listener in initView. The id check keeps any other
        // view from triggering back().
        if (view.getId() == R.id.iv_back) {
            back();
        }
    }


    /**
     * mViewPage的adapter
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter  {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // fragments must be filled before the pager asks for an item, and initFragments does
            // this before setAdapter.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from CHANNELS rather than from fragments, so both must hold the same
            // number of entries, currently two.
            return CHANNELS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return CHANNELS[position];
        }


    }

}
