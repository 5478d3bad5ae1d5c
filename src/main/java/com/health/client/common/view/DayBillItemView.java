/*
 * A RelativeLayout row showing one daily bill: the member's name, the day and the amount, each
 * taken as text from the DailyBill inside a DayBillItem. Child views are looked up once in
 * onFinishInflate. So setInfo needs an instance inflated from a layout that contains those ids.
 */
package com.health.client.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.DayBillItem;
import com.jalvofen.health.core.domain.daily.DailyBill;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;

public class DayBillItemView extends RelativeLayout {
    private Context mContext;
    private TextView tvDayBillDate;
    private TextView tvDayAmount;
    private TextView tvMemberName;

    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");

    public DayBillItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation finishes, which is why the lookups happen here
        // and not in the constructor.
        tvDayBillDate = (TextView) findViewById(R.id.tv_day_bill_date);
        tvDayAmount = (TextView) findViewById(R.id.tv_total_day);
        tvMemberName = (TextView) findViewById(R.id.tv_member_name);
    }

    /**
     * A null item or null bill returns without touching the text views, which keep what they
     * showed before.
     */
    public void setInfo(DayBillItem item) {
        if (item == null) {
            return;
        }
        DailyBill dayBill = item.dailyBill;
        if (dayBill == null) {
            return;
        }
        String money = dayBill.getMoney();
        String day = dayBill.getDay();
        UserInfo userInfo = dayBill.getUserInfo();
        // Each field falls back to "" when its source is null or empty. This way a row reused for
        // another bill never keeps the previous bill's text.
        if (userInfo != null) {
            String name = userInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                tvMemberName.setText(name);
            } else {
                tvMemberName.setText("");
            }
        } else {
            tvMemberName.setText("");
        }

        if (!TextUtils.isEmpty(day)) {
            tvDayBillDate.setText(day);
        } else {
            tvDayBillDate.setText("");
        }
        if (!TextUtils.isEmpty(money)) {
            tvDayAmount.setText(money);
        } else {
            tvDayAmount.setText("");
        }
    }
}
