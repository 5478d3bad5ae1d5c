package com.health.client.common.appointment.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One choice of a picker: an id and the text shown.
 */
public class SelectBean implements IPickerViewData {
    private int id;
    private String text;

    public SelectBean(int id, String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
