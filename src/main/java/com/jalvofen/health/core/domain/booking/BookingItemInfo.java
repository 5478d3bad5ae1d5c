/*
 * Rehab item as attached to a booking, adding the owning booking's id, a position within that
 * booking and a treatment duration.
 */
package com.jalvofen.health.core.domain.booking;

import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

/**
 * 预约的康复项目
 *
 */
public class BookingItemInfo extends RehabItemInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 医生预约Id
     */
    private String bookingId;

    /**
     * 顺序
     */
    private Integer sequence;

    /**
     * 治疗时长
     */
    private Integer serviceDuration;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Boxed Integer, null until set; unboxing a null sequence for sorting throws
     * NullPointerException.
     */
    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * Per-item treatment time, separate from the booking-level serviceDuration held in
     * BookingInfo.
     */
    public Integer getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(Integer serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

}
