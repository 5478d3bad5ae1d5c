// Stand-in for Android-PickerView 3.x's OptionsPickerView, written from the app's calls: a dialog
// with up to three columns of options (WheelOptions); on confirm (the default bar's, or the app's
// own button calling returnData) the chosen indices go to onOptionsSelect. Builder options for
// look and feel that the stand-in does not draw are accepted and ignored.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener mListener;
    private final WheelOptions mWheelOptions;
    private final int[] mSelected;

    private OptionsPickerView(Builder builder) {
        super(builder.mContext, builder.mOutSideCancelable);
        mListener = builder.mListener;
        mSelected = builder.mSelected;
        if (builder.mLayoutRes != 0) {
            addCustomLayout(builder.mLayoutRes, builder.mCustomListener);
        } else {
            addTitleBar(null, builder.mTitleText, null, builder.mTitleColor, builder.mCancelColor,
                    builder.mSubmitColor, 0);
        }
        mWheelOptions = new WheelOptions(builder.mContext);
        mWheelOptions.setLabels(builder.mLabels);
        mContent.addView(mWheelOptions.mView);
    }

    public WheelOptions getWheelOptions() {
        return mWheelOptions;
    }

    /** One column. */
    public void setPicker(List<?> options1Items) {
        setNPicker(options1Items, null, null);
    }

    /** Up to three independent columns; a null list leaves its column out. */
    public void setNPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        mWheelOptions.setPicker(new List<?>[]{options1Items, options2Items, options3Items}, mSelected);
    }

    @Override
    public void returnData() {
        if (mListener != null) {
            // The view argument is always null in this stub, whereas the library passes the view
            // that was clicked to confirm.
            mListener.onOptionsSelect(mWheelOptions.getCurrentItem(0), mWheelOptions.getCurrentItem(1),
                    mWheelOptions.getCurrentItem(2), null);
        }
    }

    public static class Builder {

        private final Context mContext;
        private final OnOptionsSelectListener mListener;
        private int mLayoutRes;
        private CustomListener mCustomListener;
        private String mTitleText;
        private int mTitleColor;
        private int mCancelColor;
        private int mSubmitColor;
        private String[] mLabels;
        private boolean mOutSideCancelable = true;
        private int[] mSelected = {0, 0, 0};

        public Builder(Context context, OnOptionsSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        /** The app's layout replaces the default bar; its own button should call returnData. */
        public Builder setLayoutRes(int res, CustomListener listener) {
            mLayoutRes = res;
            mCustomListener = listener;
            return this;
        }

        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }

        public Builder setTitleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            mCancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            mSubmitColor = color;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            mLabels = new String[]{label1, label2, label3};
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            mOutSideCancelable = cancelable;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            return setSelectOptions(option1, 0, 0);
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            mSelected = new int[]{option1, option2, option3};
            return this;
        }

        // Look and feel the stand-in does not draw.

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setBackgroundId(int color) {
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
