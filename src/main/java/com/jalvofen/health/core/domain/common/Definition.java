package com.jalvofen.health.core.domain.common;

/**
 * 常量定义
 */
public final class Definition {

	/**
	 * 账户未使用状态
	 */
	public static final int ACCOUNT_NO_USED = 0;

	/**
	 * 账户未登录状态
	 */
	public static final int ACCOUNT_NO_LOGIN = 1;

	/**
	 * 账户登录中状态
	 */
	public static final int ACCOUNT_LOGINING = 2;

	/**
	 * 账户冻结状态
	 */
	public static final int ACCOUNT_FREEZED = 3;

	/**
	 * 账户基本信息未使用状态
	 */
	public static final int ACCOUNT_INFO_NO_USED = 0;

	/**
	 * 账户基本信息未填写完整状态
	 */
	public static final int ACCOUNT_INFO_NO_FILL = 1;

	/**
	 * 账户基本信息正常状态
	 */
	public static final int ACCOUNT_INFO_NORMAL = 2;

	/**
	 * 证件类型：身份证
	 */
	public static final int USER_IDTYPE_CITIZENSHIP = 1;

	/**
	 * 证件类型：护照
	 */
	public static final int USER_IDTYPE_PASSPORT = 2;

	/**
	 * 用户性别：男
	 */
	public static final int USER_MAN = 1;

	/**
	 * 用户性别：女
	 */
	public static final int USER_WOMAN = 2;

	/**
	 * 医生职称：住院医
	 */
	public static final int DOCTOR_JOBTITLE_MEDIASTINUS = 1;

	/**
	 * 医生职称：执业医
	 */
	public static final int DOCTOR_JOBTITLE_PRACTITIONER = 2;

	/**
	 * 医生职称：主治医
	 */
	public static final int DOCTOR_JOBTITLE_ATTENDING = 3;

	/**
	 * 医生职称：副主任医
	 */
	public static final int DOCTOR_JOBTITLE_DEPUTY_DIRECTOR = 4;

	/**
	 * 医生职称：主任医
	 */
	public static final int DOCTOR_JOBTITLE_DIRECTOR = 5;

	/**
	 * 应用更新状态： 无更新
	 */
	public static final int APP_UPDATE_NO = 0;

	/**
	 * 应用更新状态： 正常更新
	 */
	public static final int APP_UPDATE_GENERAL = 1;

	/**
	 * 应用更新状态： 建议更新
	 */
	public static final int APP_UPDATE_ADVISE = 2;

	/**
	 * 应用更新状态： 强制更新
	 */
	public static final int APP_UPDATE_FORCE = 3;

}
