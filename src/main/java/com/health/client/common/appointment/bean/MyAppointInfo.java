/*
 * Extends the booking record with a local appointment id, a nullable status and a prepare-copy
 * flag that starts false.
 */
package com.health.client.common.appointment.bean;

import com.jalvofen.health.core.domain.booking.BookingInfo;

public class MyAppointInfo extends BookingInfo{
	private String appointInfoId;
	private Integer appointStatus;
	private boolean isMyUser=false;
	private boolean isPrepareCopy=false;
	/**
	 * The accessor pair follows bean naming, so the property is seen as prepareCopy.
	 */
	public boolean isPrepareCopy() {
		return isPrepareCopy;
	}
	public void setPrepareCopy(boolean isPrepareCopy) {
		this.isPrepareCopy = isPrepareCopy;
	}
	public String getAppointInfoId() {
		return appointInfoId;
	}
	public void setAppointInfoId(String appointInfoId) {
		this.appointInfoId = appointInfoId;
	}
	public Integer getAppointStatus() {
		return appointStatus;
	}
	public void setAppointStatus(Integer appointStatus) {
		this.appointStatus = appointStatus;
	}
}
