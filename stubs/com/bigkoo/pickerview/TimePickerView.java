// Stand-in for Android-PickerView 3.x's TimePickerView, written from the app's calls: a dialog with
// a DatePicker (when year, month or day is asked for) and a 24-hour TimePicker (when hour or
// minute is), limited to the given range and starting at the given date; on confirm the chosen
// Date goes to onTimeSelect. Sizes, labels and cycling are accepted and ignored.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener mListener;
    private final Calendar mDate;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    private TimePickerView(Builder builder) {
        super(builder.mContext, builder.mOutSideCancelable);
        mListener = builder.mListener;
        mDate = builder.mDate != null ? (Calendar) builder.mDate.clone() : Calendar.getInstance();
        addTitleBar(builder.mCancelText, builder.mTitleText, builder.mSubmitText, builder.mTitleColor,
                builder.mCancelColor, builder.mSubmitColor, builder.mTitleSize);
        boolean[] type = builder.mType;
        if (type[0] || type[1] || type[2]) {
            mDatePicker = new DatePicker(builder.mContext);
            if (builder.mStartDate != null) {
                mDatePicker.setMinDate(builder.mStartDate.getTimeInMillis());
            }
            if (builder.mEndDate != null) {
                mDatePicker.setMaxDate(builder.mEndDate.getTimeInMillis());
            }
            mDatePicker.updateDate(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
            mContent.addView(mDatePicker);
        }
        if (type[3] || type[4]) {
            mTimePicker = new TimePicker(builder.mContext);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setCurrentHour(mDate.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(mDate.get(Calendar.MINUTE));
            mContent.addView(mTimePicker);
        }
    }

    @Override
    public void returnData() {
        Calendar date = (Calendar) mDate.clone();
        if (mDatePicker != null) {
            date.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
        if (mTimePicker != null) {
            date.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            date.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        }
        if (mListener != null) {
            // The view argument is always null here, unlike the library, which passes the clicked
            // view. The returned Date keeps mDate's seconds and milliseconds, because only date,
            // hour and minute are set.
            mListener.onTimeSelect(date.getTime(), null);
        }
    }

    public static class Builder {

        private final Context mContext;
        private final OnTimeSelectListener mListener;
        private boolean[] mType = {true, true, true, true, true, true};
        private String mCancelText;
        private String mSubmitText;
        private String mTitleText;
        private int mTitleSize;
        private int mTitleColor;
        private int mCancelColor;
        private int mSubmitColor;
        private boolean mOutSideCancelable = true;
        private Calendar mStartDate;
        private Calendar mEndDate;
        private Calendar mDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        /** Year, month, day, hour, minute, second: which to ask for. */
        public Builder setType(boolean[] type) {
            mType = type;
            return this;
        }

        public Builder setCancelText(String text) {
            mCancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            mSubmitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }

        public Builder setTitleSize(int size) {
            mTitleSize = size;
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

        public Builder setOutSideCancelable(boolean cancelable) {
            mOutSideCancelable = cancelable;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            mStartDate = startDate;
            mEndDate = endDate;
            return this;
        }

        public Builder setDate(Calendar date) {
            mDate = date;
            return this;
        }

        // Look and feel the stand-in does not draw.

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
