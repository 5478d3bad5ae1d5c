// Part of the Android-PickerView 3.x stand-in: the dialog both pickers show in, with a default bar
// (cancel, title, confirm) or the app's own layout above the picker's columns.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

abstract class BasePickerView {

    protected final Context mContext;
    private final Dialog mDialog;
    protected final LinearLayout mContent;

    BasePickerView(Context context, boolean outSideCancelable) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(Color.WHITE);
        mDialog.setContentView(mContent);
        mDialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    /** Adds the app's layout on top and hands it to the app's listener. */
    void addCustomLayout(int layoutRes, CustomListener listener) {
        View view = LayoutInflater.from(mContext).inflate(layoutRes, mContent, false);
        mContent.addView(view);
        if (listener != null) {
            listener.customLayout(view);
        }
    }

    /** Adds the default bar: cancel dismisses, confirm reports the choice and dismisses. */
    void addTitleBar(String cancelText, String title, String submitText, int titleColor,
                     int cancelColor, int submitColor, int titleSize) {
        LinearLayout bar = new LinearLayout(mContext);
        TextView cancel = barText(bar, cancelText != null ? cancelText : "取消", cancelColor, 0);
        barText(bar, title, titleColor, titleSize).setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        TextView submit = barText(bar, submitText != null ? submitText : "确定", submitColor, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        mContent.addView(bar);
    }

    private TextView barText(LinearLayout bar, String text, int color, int size) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(24, 24, 24, 24);
        if (color != 0) {
            tv.setTextColor(color);
        }
        if (size > 0) {
            tv.setTextSize(size);
        }
        bar.addView(tv);
        return tv;
    }

    /** Hands the current choice to the app's listener. */
    public abstract void returnData();

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
