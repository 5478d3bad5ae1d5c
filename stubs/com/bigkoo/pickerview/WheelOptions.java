// Part of the Android-PickerView 3.x stand-in: the three option columns of OptionsPickerView, each
// a WheelView (a list, 240dp high) with its label after it.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.List;

public class WheelOptions {

    private final WheelView[] mWheels = new WheelView[3];
    private final TextView[] mLabels = new TextView[3];
    final LinearLayout mView;

    WheelOptions(Context context) {
        mView = new LinearLayout(context);
        mView.setGravity(Gravity.CENTER);
        int height = (int) (240 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; i++) {
            mWheels[i] = new WheelView(context);
            mLabels[i] = new TextView(context);
            mView.addView(mWheels[i], new LinearLayout.LayoutParams(0, height, 1));
            mView.addView(mLabels[i]);
        }
    }

    public WheelView getWv_option1() {
        return mWheels[0];
    }

    public WheelView getWv_option2() {
        return mWheels[1];
    }

    public WheelView getWv_option3() {
        return mWheels[2];
    }

    void setLabels(String[] labels) {
        for (int i = 0; i < 3; i++) {
            mLabels[i].setText(labels != null && i < labels.length ? labels[i] : null);
        }
    }

    /** Shows the lists (a null one hides its column) and turns each column to its option. */
    void setPicker(List<?>[] lists, int[] selected) {
        for (int i = 0; i < 3; i++) {
            mWheels[i].setItems(lists[i]);
            mWheels[i].setCurrentItem(selected[i]);
            mLabels[i].setVisibility(mWheels[i].getVisibility());
        }
    }

    int getCurrentItem(int column) {
        return mWheels[column].getCurrentItem();
    }
}
