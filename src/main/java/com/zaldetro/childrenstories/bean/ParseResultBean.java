package com.zaldetro.childrenstories.bean;

/**
 * The verdict of the last ParseManage.errorTest call. The values are static, so every instance
 * and every screen reads the same outcome.
 */
public class ParseResultBean {

	public static boolean isErrorExist;
	public static String errorCode;
	public static String resultDate;

	public static boolean getIsErrorExist() {
		return isErrorExist;
	}

	public static void setIsErrorExist(boolean isErrorExist) {
		ParseResultBean.isErrorExist = isErrorExist;
	}

	public static String getErrorCode() {
		return errorCode;
	}

	public static void setErrorCode(String errorCode) {
		ParseResultBean.errorCode = errorCode;
	}

	public static String getResultDate() {
		return resultDate;
	}

	public static void setResultDate(String resultDate) {
		ParseResultBean.resultDate = resultDate;
	}

}
