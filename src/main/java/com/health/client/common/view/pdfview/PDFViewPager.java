/*
 * Shows a PDF file as swipeable pages: the constructor builds a PDFPagerAdapter for the given path
 * and installs it. Taps on a page are reported to a listener that turns pages by where the tap
 * fell horizontally. The adapter is closed when the pager leaves the window.
 */
package com.health.client.common.view.pdfview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

public class PDFViewPager extends ViewPager {

    protected Context context;


    public PDFViewPager(Context context, String path) {
        super(context);

        this.context = context;
        init(path);
    }

    protected void init(String path) {
        this.setClickable(true);
        initAdapter(context, path);
    }

    /**
     * The offscreen size is read while the constructor runs, so it is the pager's limit at that
     * moment; a later setOffscreenPageLimit call does not reach the adapter.
     */
    protected void initAdapter(Context context, String path) {
        PDFPagerAdapter adapter = new PDFPagerAdapter.Builder(context).setPdfPath(path)
                .setOffScreenSize(getOffscreenPageLimit()).setOnPageClickListener(clickListener).create();
        this.setAdapter(adapter);
    }

    // Tapping the left third goes to the previous page, the right third to the next one
    private OnPageClickListener clickListener = new OnPageClickListener() {

        @Override
        public void onPageTap(View pageView, float ratioX, float ratioY) {
            int index = getCurrentItem();
            int count = getAdapter().getCount();

            // ratioX is read as a fraction of the page width, so 0.5 falls in the middle band and
            // does nothing. With 5 pages at index 4, --count makes 4 and 4 < 4 fails, so the last
            // page never moves forward.
            if (ratioX < 0.33F && index > 0) {
                PDFViewPager.this.setCurrentItem(--index);
            } else if (ratioX >= 0.67F && index < --count) {
                PDFViewPager.this.setCurrentItem(++index);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // The adapter is closed only after the superclass has finished detaching.
        super.onDetachedFromWindow();
        ((PDFPagerAdapter) getAdapter()).close();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the superclass is swallowed and treated as "not
        // intercepted", so the gesture stays with the child view instead of crashing.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
