/*
 * Booking record for one doctor's time slot, holding the patient, doctor, day and time window,
 * durations, type and status codes, external visit data and the booked rehab items. Every field is
 * a boxed or reference type, so each is null until set, and no defaults are applied, including
 * those named in the field docs. toString builds a log line from only the non-null fields, in a
 * fixed order.
 */
package com.jalvofen.health.core.domain.booking;

import com.jalvofen.health.core.domain.common.AuthorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.List;

/**
 * 就诊预约（医生当天的预约记录、自定义工作时间、复诊）
 *
 */
public class BookingInfo extends AuthorInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * 就诊预约Id
	 */
	private String id;

	/**
	 * 用户Id
	 */
	private String userId;

	/**
	 * 医生Id
	 */
	private String doctorId;

	/**
	 * 医生姓名
	 */
	private String doctorName;

	/**
	 * 就诊预约日期，日期格式：YYYY-MM-DD
	 */
	private String bookDay;

	/**
	 * 就诊预约开始时间，日期格式：hh:mm
	 */
	private String bookStartTime;

	/**
	 * 就诊预约结束时间，日期格式：hh:mm
	 */
	private String bookEndTime;

	/**
	 * 就诊预约时长，单位为分钟（min）
	 */
	private Integer bookDuration;

	/**
	 * 就诊服务时长，单位为分钟（min）
	 */
	private Integer serviceDuration;

	/**
	 * 就诊预约分类
	 * <ul>
	 *   <li>0:自定义工作时间</li>
	 *   <li>1:复诊</li>
	 * </ul>
	 */
	private Integer type;

	/**
	 * 就诊预约状态
	 * <ul>
	 *   <li>1:已预约</li>
	 *   <li>2:已取消</li>
	 * </ul>
	 */
	private Integer status;

	/**
	 * 就诊预约失败原因
	 */
	private String reason;

	/**
	 * Saas传递过来的不能传递的信息
	 */
	private String descr;

	/**
	 * Saas系统就诊号
	 */
	private String visitId;

	/**
	 * 医院Id
	 */
	private Integer hospitalId;

	/**
	 * 康复套餐Id
	 */
	private String rehabPackageId;

	/**
	 * 首次接诊标记
	 * <ul>
	 *   <li>0:不是</li>
	 *   <li>1:是(默认)</li>
	 * </ul>
	 */
	private Integer firstFlag;

	/**
	 * 强制预约标记
	 * <ul>
	 *   <li>0:不是(默认)</li>
	 *   <li>1:是</li>
	 * </ul>
	 */
	private Integer forcedFlag;

	/**
	 * 患者基本信息
	 */
	private UserInfo userInfo;

	/**
	 * Rehab items booked under this record; each item carries its own bookingId, sequence and
	 * treatment duration.
	 */
	private List<BookingItemInfo> bookingItemList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getBookDay() {
		return bookDay;
	}

	public void setBookDay(String bookDay) {
		this.bookDay = bookDay;
	}

	public String getBookStartTime() {
		return bookStartTime;
	}

	public void setBookStartTime(String bookStartTime) {
		this.bookStartTime = bookStartTime;
	}

	public String getBookEndTime() {
		return bookEndTime;
	}

	public void setBookEndTime(String bookEndTime) {
		this.bookEndTime = bookEndTime;
	}

	/**
	 * bookDuration and serviceDuration are independent values in minutes, and nothing here keeps
	 * them consistent with bookStartTime and bookEndTime.
	 */
	public Integer getBookDuration() {
		return bookDuration;
	}

	public void setBookDuration(Integer bookDuration) {
		this.bookDuration = bookDuration;
	}

	public Integer getServiceDuration() {
		return serviceDuration;
	}

	public void setServiceDuration(Integer serviceDuration) {
		this.serviceDuration = serviceDuration;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Per the field docs, 1 means booked and 2 means cancelled; any other Integer is accepted
	 * unchanged.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	/**
	 * Returns null until set; the documented default of 1 is not applied by this class.
	 */
	public Integer getFirstFlag() {
		return firstFlag;
	}

	public void setFirstFlag(Integer firstFlag) {
		this.firstFlag = firstFlag;
	}

	/**
	 * Returns null until set; the documented default of 0 is not applied by this class.
	 */
	public Integer getForcedFlag() {
		return forcedFlag;
	}

	public void setForcedFlag(Integer forcedFlag) {
		this.forcedFlag = forcedFlag;
	}

	public String getRehabPackageId() {
		return rehabPackageId;
	}

	public void setRehabPackageId(String rehabPackageId) {
		this.rehabPackageId = rehabPackageId;
	}

	public Integer getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(Integer hospitalId) {
		this.hospitalId = hospitalId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Returns the stored list reference, so callers that add items change this booking.
	 */
	public List<BookingItemInfo> getBookingItemList() {
		return bookingItemList;
	}

	public void setBookingItemList(List<BookingItemInfo> bookingItemList) {
		this.bookingItemList = bookingItemList;
	}

	/**
	 * Appends "name=value, " for each non-null field from id through visitId, then firstFlag with
	 * no separator, then "]"; hospitalId, rehabPackageId, forcedFlag, userInfo and bookingItemList
	 * are never printed.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BookingInfo [");
		// A null field is skipped entirely rather than printed as null. With only id "b1" and
		// status 1 set, the result is "BookingInfo [id=b1, status=1, ]"; with every field through
		// firstFlag set, the line ends "firstFlag=1]".
		if (id != null) {
			builder.append("id=").append(id).append(", ");
		}
		if (userId != null) {
			builder.append("userId=").append(userId).append(", ");
		}
		if (doctorId != null) {
			builder.append("doctorId=").append(doctorId).append(", ");
		}
		if (doctorName != null) {
			builder.append("doctorName=").append(doctorName).append(", ");
		}
		if (bookDay != null) {
			builder.append("bookDay=").append(bookDay).append(", ");
		}
		if (bookStartTime != null) {
			builder.append("bookStartTime=").append(bookStartTime)
					.append(", ");
		}
		if (bookEndTime != null) {
			builder.append("bookEndTime=").append(bookEndTime).append(", ");
		}
		if (bookDuration != null) {
			builder.append("bookDuration=").append(bookDuration).append(", ");
		}
		if (serviceDuration != null) {
			builder.append("serviceDuration=").append(serviceDuration)
					.append(", ");
		}
		if (type != null) {
			builder.append("type=").append(type).append(", ");
		}
		if (status != null) {
			builder.append("status=").append(status).append(", ");
		}
		if (reason != null) {
			builder.append("reason=").append(reason).append(", ");
		}
		if (descr != null) {
			builder.append("descr=").append(descr).append(", ");
		}
		if (visitId != null) {
			builder.append("visitId=").append(visitId).append(", ");
		}
		if (firstFlag != null) {
			builder.append("firstFlag=").append(firstFlag);
		}
		builder.append("]");
		return builder.toString();
	}

}
