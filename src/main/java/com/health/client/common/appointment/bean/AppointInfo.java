/*
 * Booking data with one extra appointment info id field, read and written through a plain getter
 * and setter pair.
 */
package com.health.client.common.appointment.bean;

import com.jalvofen.health.core.domain.booking.BookingInfo;

/**
 * desc   :预约信息
 */

public class AppointInfo extends BookingInfo {

    private String appointInfoId;


    public String getAppointInfoId() {
        return appointInfoId;
    }

    public void setAppointInfoId(String appointInfoId) {
        this.appointInfoId = appointInfoId;
    }
}
