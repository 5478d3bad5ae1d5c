/*
 * Result codes as string constants of the form "E" plus five digits, where E00000 means success
 * and every other code is an error. The digits group by area: E000xx for general request and token
 * errors, E001xx for check-code errors, E31xxx for booking conflicts, E35xxx for order and payment
 * errors, and E40xxx for data-operation errors. Being strings, codes are compared by value with
 * equals; == only matches the same String object.
 */
package com.jalvofen.health.core.domain.common;

public class StatusCode {

	/**
	 * 操作成功
	 */
	public static final String ERR_OK = "E00000";

	/**
	 * 未知错误
	 */
	public static final String ERR_UNKNOWN = "E00001";

	/**
	 * 参数无效
	 */
	public static final String ERR_PARAM_INVALID = "E00002";

	/**
	 * 参数缺失
	 */
	public static final String ERR_PARAM_DEFICIENT = "E00003";

	/**
	 * TOKEN失效
	 */
	public static final String ERR_EXPIRED_TOKEN = "E00004";

	/**
	 * TOKEN非法
	 */
	public static final String ERR_TOKEN_INVALID = "E00005";

	/**
	 * 信息不存在
	 */
	public static final String ERR_NOT_EXIST = "E00006";

	/**
	 * 信息已存在
	 */
	public static final String ERR_EXIST = "E00007";

	/**
	 * 非法操作
	 */
	public static final String ERR_ILLEGAL_OPERATION = "E00008";

	/**
	 * 权限不足
	 */
	public static final String ERR_PERMISSION_DENIED = "E00009";

	/**
	 * 信息过期
	 */
	public static final String ERR_EXPIRED = "E00010";

	/**
	 * 非正常请求
	 */
	public static final String ERR_REQUEST = "E00011";

	/**
	 * 签名错误
	 */
	public static final String ERR_SIGNATURE = "E00012";

	/**
	 * 两端数据不匹配
	 */
	public static final String ERR_MATCH = "E00013";

	/**
	 * 应用版本太低
	 */
	public static final String ERR_VERSION_LOW = "E00015";

	/**
	 * 校验码错误
	 */
	public static final String ERR_CHECKCODE = "E00101";

	/**
	 * 校验码失效
	 */
	public static final String ERR_CHECKCODE_INVALID = "E00102";

	/**
	 * 该段时间医生休息，无法预约
	 */
	public static final String ERR_BOOKING_REST = "E31001";

	/**
	 * 无与当前时间段对应的排班
	 */
	public static final String ERR_BOOKING_NO_SCHEDULE = "E31002";

	/**
	 * 预约时间不连续
	 */
	public static final String ERR_BOOKING_DISCONTINUITY_WORK = "E31003";

	/**
	 * 预约信息不存在，或已被修改、取消
	 */
	public static final String ERR_BOOKING_NOT_EXIST = "E31004";

	/**
	 * 更换预约病人，需要取消后再新建预约
	 */
	public static final String ERR_BOOKING_NOT_CHANGE_USER = "E31005";

	/**
	 * 选择医生的预约时间已经过期
	 */
	public static final String ERR_BOOKING_TIME_EXPIRED = "E31006";

	/**
	 * 选择医生的预约时间已被占用
	 */
	public static final String ERR_BOOKING_TIME_OCCUPIED = "E31007";

	/**
	 * 接诊量已达预约医生上限
	 */
	public static final String ERR_BOOKING_CURE_UPPER_LIMIT = "E31008";

	/**
	 * 疗程已经完结
	 */
	public static final String ERR_BOOKING_FINISHED = "E31009";

	/**
	 * 只能预约1个疗程
	 */
	public static final String ERR_BOOKING_ONLY = "E31010";

	/**
	 * 必须为同一种业务类型
	 */
	public static final String ERR_BOOKING_TYPE = "E31011";

	/**
	 * 该段时间已经有排班，无法预约
	 */
	public static final String ERR_BOOKING_TIME_USED = "E31012";

	/**
	 * 康复项目存在不支持项
	 */
	public static final String ERR_BOOKING_ITEM_NO_SUPPORT = "E31016";

	/**
	 * Named for a lacking cure dose; it follows E31016, and no constant here uses E31013 to
	 * E31015, so a code cannot be worked out by counting from its neighbours.
	 */
	public static final String ERR_BOOKING_LACK_CURE_DOSE = "E31017";

	/**
	 * Named for a device already in use; like the other booking codes, it sits in the E31 range.
	 */
	public static final String ERR_BOOKING_DEVICE_USED = "E31018";

	/**
	 * E40001 to E40005 cover data-layer failures, named unknown, insert, update, delete and query;
	 * they are declared before the E35 order codes, so source order does not follow code order.
	 */
	public static final String ERR_DATA_UNKNOWN = "E40001";

	public static final String ERR_DATA_INSERT = "E40002";

	public static final String ERR_DATA_UPDATE = "E40003";

	public static final String ERR_DATA_DELETE = "E40004";

	public static final String ERR_DATA_QUERY = "E40005";

	/**
	 * 订单不存在或与实际费用不符
	 */
	public static final String ERR_ORDER_NO_USED = "E35001";

	/**
	 * 金额支付异常
	 */
	public static final String ERR_ORDER_AMOUNT_DIFFERENCE = "E35002";

	/**
	 * 银行支付结果异常
	 */
	public static final String ERR_ORDER_PAY_RESULT_DIFFERENCE = "E35003";

	/**
	 * 订单异常
	 */
	public static final String ERR_ORDER_EXCEPTION = "E35004";
}
