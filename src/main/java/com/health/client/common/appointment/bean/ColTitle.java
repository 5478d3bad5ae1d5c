package com.health.client.common.appointment.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A time slot of the booking grid (its left column), "HH:mm".
 */
public class ColTitle implements IPickerViewData {
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String getPickerViewText() {
        return time;
    }
}
