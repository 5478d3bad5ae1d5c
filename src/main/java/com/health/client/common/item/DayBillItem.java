/*
 * A list entry wrapping one DailyBill together with the caller's view type.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.daily.DailyBill;

public class DayBillItem extends BaseItem {

    public DailyBill dailyBill;

    public DayBillItem(DailyBill dailyBill, int t) {
        super(t);
        this.dailyBill = dailyBill;
    }
}
