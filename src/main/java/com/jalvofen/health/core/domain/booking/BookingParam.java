/*
 * Serializable request for copying a doctor's bookings: the source doctor and a day or day range,
 * a copy type, and the target doctor and days.
 */
package com.jalvofen.health.core.domain.booking;

import java.io.Serializable;

public class BookingParam implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 复制的医生Id
	 */
	private String doctorId;


	/**
	 * 复制的日期或者日期范围（YYYY-MM-DD）
	 */
	private String copyDay;

	/**
	 * 复制的目标
	 */
	private Integer copyType;

	/**
	 * 复制的目标的医生Id
	 */
	private String targetDoctorId;
	
	/**
	 * 复制的目标的日期
	 */
	private String[] targetDays;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	/**
	 * One string holds either a single day or a range; this class does no parsing or format check.
	 */
	public String getCopyDay() {
		return copyDay;
	}

	public void setCopyDay(String copyDay) {
		this.copyDay = copyDay;
	}

	public Integer getCopyType() {
		return copyType;
	}

	public void setCopyType(Integer copyType) {
		this.copyType = copyType;
	}

	public String getTargetDoctorId() {
		return targetDoctorId;
	}

	public void setTargetDoctorId(String targetDoctorId) {
		this.targetDoctorId = targetDoctorId;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getTargetDays() {
		return targetDays;
	}

	public void setTargetDays(String[] targetDays) {
		this.targetDays = targetDays;
	}

}
