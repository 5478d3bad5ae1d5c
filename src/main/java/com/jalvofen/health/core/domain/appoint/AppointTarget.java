/*
 * Serializable carrier for copying an appointment to other days or another doctor: the source
 * appointment, the copy type, the target doctor and days, and the generated appointment list.
 * Setters store references as given, with no validation.
 */
package com.jalvofen.health.core.domain.appoint;

import java.io.Serializable;
import java.util.List;

public class AppointTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	//复诊或者预约所属病历Id或者服务包Id
	private AppointInfo appointInfo;

	//复诊或者预约的类型（0：等待分诊，1：复诊）
	private Integer copyType;

	//复制单元的目标医生Id
	private String targetDoctorId;

	/**
	 * 复制单元的目标天数，日期的格式为：YYYY-MM-DD
	 */
	private String[] targetDays;

	//根据用户输入生成的复诊或者预约列表
	private List<AppointInfo> targetAppointlist;

	public AppointInfo getAppointInfo() {
		return appointInfo;
	}

	public void setAppointInfo(AppointInfo appointInfo) {
		this.appointInfo = appointInfo;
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
	 * Returns the stored array itself, so changes made by a caller show up in this object.
	 */
	public String[] getTargetDays() {
		return targetDays;
	}

	public void setTargetDays(String[] targetDays) {
		this.targetDays = targetDays;
	}

	public List<AppointInfo> getTargetAppointlist() {
		return targetAppointlist;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setTargetAppointlist(List<AppointInfo> targetAppointlist) {
		this.targetAppointlist = targetAppointlist;
	}

}
