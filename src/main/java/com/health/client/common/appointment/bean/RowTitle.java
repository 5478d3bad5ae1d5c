package com.health.client.common.appointment.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A day of the booking grid (its top row): dateValue is the text shown, dateString the day
 * "yyyy-MM-dd".
 */
public class RowTitle implements IPickerViewData {
    private String dateValue;
    private String dateString;

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * The day as "yyyy.MM.dd"; callers turn the dots back into dashes.
     */
    @Override
    public String getPickerViewText() {
        return dateString == null ? "" : dateString.replace("-", ".");
    }
}
