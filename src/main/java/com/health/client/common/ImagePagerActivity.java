/*
 * Shows image URLs or local file paths one per page in a ViewPager, with an "n/total" indicator.
 * onCreate reads the list and the starting index from the intent. It then sets an adapter that
 * builds each page as an ImageView on demand and removes it when paged out. A page-change listener
 * keeps the indicator in step with the current page.
 */
package com.health.client.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over a diary's photos: extras "image_urls" (the list) and "image_index" (the
 * one to show first). A tap on a photo closes it.
 */
public class ImagePagerActivity extends BaseActivity {
    private ArrayList<String> mUrls;
    private TextView mTvIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        mUrls = getIntent().getStringArrayListExtra("image_urls");
        // A missing extra becomes an empty list, so getCount returns 0 and the indicator reads
        // "1/0" instead of throwing.
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        mTvIndicator = (TextView) findViewById(R.id.tv_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String url = mUrls.get(position);
                ImageLoader.getInstance().displayImage(url != null && url.contains("http") ? url : "file://" + url, image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Paged-out views are removed so the container only holds the pages the pager
                // keeps alive.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // The indicator is also set directly here, so it shows the starting page even if no page
        // change is reported for it.
        showIndicator(index);
    }

    private void showIndicator(int position) {
        mTvIndicator.setText((position + 1) + "/" + mUrls.size());
    }
}
