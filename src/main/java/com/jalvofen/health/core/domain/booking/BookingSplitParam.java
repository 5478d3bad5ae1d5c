/*
 * Serializable request pairing one source booking with the list of bookings generated for it from
 * user input.
 */
package com.jalvofen.health.core.domain.booking;

import java.io.Serializable;
import java.util.List;

public class BookingSplitParam implements Serializable {

	private static final long serialVersionUID = 1L;
	
	//复诊或者预约所属记录或者预约Id
	private BookingInfo bookingInfo;
	
	//根据用户输入生成的复诊或者预约列表
	private List<BookingInfo> targetBookinglist;

	public BookingInfo getBookingInfo() {
		return bookingInfo;
	}

	public void setBookingInfo(BookingInfo bookingInfo) {
		this.bookingInfo = bookingInfo;
	}

	/**
	 * Null until set; the list is held by reference.
	 */
	public List<BookingInfo> getTargetBookinglist() {
		return targetBookinglist;
	}

	public void setTargetBookinglist(List<BookingInfo> targetBookinglist) {
		this.targetBookinglist = targetBookinglist;
	}

}
