/*
 * PopupWindowBuilder writes the settings into fields, and create builds one PopupWindow from them.
 * create must come before any show call, since both show methods use the built window. Dimming is
 * applied just before showing and undone in onDismiss, which the PopupWindow calls however it
 * closes, before the caller's dismiss listener runs.
 */
package com.health.client.common.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up through PopupWindowBuilder. With enableBackgroundDark the activity's window
 * is dimmed to the given alpha while the popup shows.
 */
public class CustomPopWindow implements PopupWindow.OnDismissListener {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both sides until size sets them.
     */
    private int mWidth = -2;
    private int mHeight = -2;
    private boolean mFocusable = true;
    /**
     * -1 means no animation style was given, so the window keeps its default.
     */
    private int mAnimationStyle = -1;
    private boolean mIsBackgroundDark = false;
    private float mBgDarkAlpha = 0.7f;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private Window mWindow;
    private boolean mIsShow = false;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    private CustomPopWindow build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight, mFocusable);
        // The transparent background, with outside touch on, makes a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setOnDismissListener(this);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        dimBackground();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        mIsShow = true;
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        dimBackground();
        mPopupWindow.showAsDropDown(anchor);
        mIsShow = true;
        return this;
    }

    private void dimBackground() {
        // Dimming needs an Activity context; with any other context the popup shows undimmed. The
        // window is kept so onDismiss can restore it.
        if (mIsBackgroundDark && mContext instanceof Activity) {
            mWindow = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.alpha = mBgDarkAlpha;
            mWindow.setAttributes(params);
        }
    }

    public boolean isShow() {
        return mIsShow;
    }

    /**
     * Closing the PopupWindow runs onDismiss below, which clears mIsShow and undoes any dimming.
     */
    public void dissmiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        mIsShow = false;
        // mWindow is set only when a dim was applied, so an undimmed popup leaves the window's
        // alpha alone.
        if (mWindow != null) {
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.alpha = 1.0f;
            mWindow.setAttributes(params);
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public static class PopupWindowBuilder {
        /**
         * Holds the instance being configured; the setters write its private fields directly,
         * which the nesting allows.
         */
        private CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCustomPopWindow.mIsBackgroundDark = isDark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            mCustomPopWindow.mBgDarkAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mCustomPopWindow.mOnDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            return mCustomPopWindow.build();
        }
    }
}
