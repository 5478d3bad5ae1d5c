/*
 * The private constructor opens the file, and Builder.create calls it before passing on the tap
 * listener. instantiateItem gets each page's bitmap from PageBitmaps, which renders it on first
 * request. destroyItem recycles the bitmap, so only pages the pager keeps alive hold bitmaps.
 * getCount reads the renderer and close drops it, so after close the pager sees 0 pages.
 */
package com.health.client.common.view.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * One ImageView per page of a PDF file, rendered with PdfRenderer to the screen's width. The
 * bitmaps of the pages the pager holds are kept in a BitmapContainer. Taps are reported as
 * fractions of the page view's size. A file that can't be opened gives no pages. The pager closes
 * the adapter when it leaves the window.
 */
public class PDFPagerAdapter extends PagerAdapter {
    private static final String TAG = "PDFPagerAdapter";

    private Context mContext;
    private PdfRenderer mRenderer;
    private BitmapContainer mBitmapContainer;
    private OnPageClickListener mOnPageClickListener;

    /**
     * Adapters are made through Builder, which also sets the tap listener.
     */
    private PDFPagerAdapter(Context context, String pdfPath, int offScreenSize) {
        mContext = context;
        ParcelFileDescriptor file = null;
        try {
            file = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(file);
        } catch (Exception e) {
            Log.e(TAG, "can't open " + pdfPath + ": " + e);
            // A file that opens but doesn't parse is closed here; the renderer owns it otherwise.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The initial size covers the shown page plus offScreenSize pages on each side: 3 for the
        // default of 1.
        mBitmapContainer = new PageBitmaps(2 * offScreenSize + 1);
    }

    @Override
    public int getCount() {
        // 0 when the file couldn't be opened, and after close.
        return mRenderer == null ? 0 : mRenderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView pageView = new ImageView(mContext);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageView.setImageBitmap(mBitmapContainer.get(position));
        // onDown must return true or the detector never sees the rest of the gesture; a confirmed
        // single tap excludes double taps.
        final GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnPageClickListener != null) {
                    // A tap at x 270 on a 1080 px wide view is reported as 0.25. Under FIT_CENTER
                    // the image may not fill the view, so these are fractions of the view, not of
                    // the page.
                    mOnPageClickListener.onPageTap(pageView, e.getX() / pageView.getWidth(), e.getY() / pageView.getHeight());
                }
                return true;
            }
        });
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The page's bitmap is recycled along with its view; showing the page again renders it
        // anew.
        mBitmapContainer.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Closes the renderer and its file; the adapter then has no pages. */
    public void close() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
            // Lets the pager pick up the new count of 0.
            notifyDataSetChanged();
        }
    }

    /** Renders a page on first use and keeps it until removed. */
    private class PageBitmaps implements BitmapContainer {
        private SparseArray<Bitmap> mBitmaps;

        PageBitmaps(int capacity) {
            mBitmaps = new SparseArray<>(capacity);
        }

        @Override
        public Bitmap get(int key) {
            Bitmap bitmap = mBitmaps.get(key);
            if (bitmap == null) {
                // PdfRenderer keeps one page open at a time, so the page is closed right after
                // rendering.
                PdfRenderer.Page page = mRenderer.openPage(key);
                // Fits the page to the screen's width: a 612 by 792 page on a 1080 px screen gives
                // a scale of about 1.76 and a 1080 by 1397 bitmap. Math.max keeps both sides at
                // least 1 px.
                float scale = (float) mContext.getResources().getDisplayMetrics().widthPixels / page.getWidth();
                bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                        Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                // Rendering draws over whatever the bitmap holds, and a new bitmap is transparent,
                // so it is filled white first.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                mBitmaps.put(key, bitmap);
            }
            return bitmap;
        }

        @Override
        public void remove(int key) {
            Bitmap bitmap = mBitmaps.get(key);
            if (bitmap != null) {
                bitmap.recycle();
                mBitmaps.remove(key);
            }
        }

        @Override
        public void clear() {
            for (int i = 0; i < mBitmaps.size(); i++) {
                mBitmaps.valueAt(i).recycle();
            }
            mBitmaps.clear();
        }
    }

    public static class Builder {
        private Context mContext;
        private String mPdfPath;
        /**
         * The default of 1 matches ViewPager's default offscreen limit.
         */
        private int mOffScreenSize = 1;
        private OnPageClickListener mOnPageClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setPdfPath(String pdfPath) {
            mPdfPath = pdfPath;
            return this;
        }

        public Builder setOffScreenSize(int offScreenSize) {
            mOffScreenSize = offScreenSize;
            return this;
        }

        public Builder setOnPageClickListener(OnPageClickListener onPageClickListener) {
            mOnPageClickListener = onPageClickListener;
            return this;
        }

        /**
         * If setPdfPath was not called, the path is null: new File throws, the catch logs it, and
         * the adapter has no pages.
         */
        public PDFPagerAdapter create() {
            PDFPagerAdapter adapter = new PDFPagerAdapter(mContext, mPdfPath, mOffScreenSize);
            adapter.mOnPageClickListener = mOnPageClickListener;
            return adapter;
        }
    }
}
