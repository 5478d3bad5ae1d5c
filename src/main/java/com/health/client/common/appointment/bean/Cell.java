/*
 * Serializable value holder for one slot of an appointment grid. It carries a booking id, day and
 * time strings, a duration, the doctor, patient and occupancy details, and attached task and rehab
 * item objects. It has no logic beyond getters and setters, so every rule about what the fields
 * mean lives in the code that fills and reads it. Serializing an instance also serializes the
 * referenced TaskInfo and RehabItemInfo, which must themselves be serializable when they are not
 * null.
 */
package com.health.client.common.appointment.bean;

import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes it and stops older serialized copies from being read back.
 */
public class Cell implements Serializable {
	private String bookingId;
	/**
	 * Primitive, so it defaults to 0 and can never be null, unlike appointStatus.
	 */
	private int status;// 预约单元格状态

	private String day;
	private String time;
	private String beginTime;
	private int intervalTime; // 时长
	private String doctorId;

	/**
	 * Both edge flags start false. The bean accessors are isLast/setLast and isFirst/setFirst, so
	 * bean-based tools see these properties as last and first.
	 */
	private boolean isLast = false; // 是否是尾节点
	private boolean isFirst = false; // 是否是头节点

	private String doctorName; // 医生名称

	private int serviceDuration;
	/**
	 * Boxed Integer fields such as this one, occupyType and appointStatus stay null until set, so
	 * unboxing them without a null check throws NullPointerException.
	 */
	private Integer patientType;
	/**
	 * Held as a String, unlike the int intervalTime and serviceDuration, so any arithmetic on it
	 * needs parsing by the caller.
	 */
	private String appointDuration;
	/**
	 * Stored by reference, and the getter hands back the same object, so changes made through it
	 * show in this cell.
	 */
	private TaskInfo taskInfo;

	private String userId; // 预约用户编号
	private Integer occupyType; // 占用类型
	
	private String contentInfo;	//说明
	private Integer appointStatus; //预约状态
	private String memberName;
	private String selectType; //选择预约的类型
	
	private String serviceId;
	/**
	 * Also stored and returned by reference rather than copied.
	 */
	private RehabItemInfo rehabItemInfo;
	
	private String serviceName; //预约服务名称
	
	private String descr;  //预约说明
	
	private String patientUid; //患者id
	
	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public int getServiceDuration() {
		return serviceDuration;
	}

	public void setServiceDuration(int serviceDuration) {
		this.serviceDuration = serviceDuration;
	}

	public Integer getPatientType() {
		return patientType;
	}

	public void setPatientType(Integer patientType) {
		this.patientType = patientType;
	}

	public String getAppointDuration() {
		return appointDuration;
	}

	public void setAppointDuration(String appointDuration) {
		this.appointDuration = appointDuration;
	}

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(TaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getOccupyType() {
		return occupyType;
	}

	public void setOccupyType(Integer occupyType) {
		this.occupyType = occupyType;
	}

	public String getContentInfo() {
		return contentInfo;
	}

	public void setContentInfo(String contentInfo) {
		this.contentInfo = contentInfo;
	}

	public Integer getAppointStatus() {
		return appointStatus;
	}

	public void setAppointStatus(Integer appointStatus) {
		this.appointStatus = appointStatus;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public RehabItemInfo getRehabItemInfo() {
		return rehabItemInfo;
	}

	public void setRehabItemInfo(RehabItemInfo rehabItemInfo) {
		this.rehabItemInfo = rehabItemInfo;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getPatientUid() {
		return patientUid;
	}

	public void setPatientUid(String patientUid) {
		this.patientUid = patientUid;
	}

	
}
