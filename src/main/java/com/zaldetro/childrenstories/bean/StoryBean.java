/*
 * Mutable holder of coupon and activity fields, all strings except the collect flag. It does no
 * validation or conversion, so dates and URLs stay in whatever text form they were set.
 */
package com.zaldetro.childrenstories.bean;

/**
 * Coupon/activity data filled by the ParseManage coupon parsers. Each parser fills only part of
 * the fields; the rest stay null (collect stays false).
 */
public class StoryBean {

	/**
	 * Accessor names mirror the field names exactly, including Counpon_ and Shot_Name, so renaming
	 * a field means renaming its getter and setter as well.
	 */
	private String C_Id;
	private String A_Id;
	private String Counpon_Name;
	private String Counpon_Detail;
	/**
	 * Start_Date and Stop_Date are plain strings; this class never parses or compares them.
	 */
	private String Start_Date;
	private String Stop_Date;
	private String Shot_Name;
	/**
	 * C_url and Detail_url are independent values; setting one leaves the other untouched.
	 */
	private String C_url;
	private String Detail_url;
	private String LogoM;
	private String LogoB;
	/**
	 * Defaults to false and, unlike the string fields, can never be null.
	 */
	private boolean collect;

	public String getC_Id() {
		return C_Id;
	}

	public void setC_Id(String c_Id) {
		C_Id = c_Id;
	}

	public String getA_Id() {
		return A_Id;
	}

	public void setA_Id(String a_Id) {
		A_Id = a_Id;
	}

	public String getCounpon_Name() {
		return Counpon_Name;
	}

	public void setCounpon_Name(String counpon_Name) {
		Counpon_Name = counpon_Name;
	}

	public String getCounpon_Detail() {
		return Counpon_Detail;
	}

	public void setCounpon_Detail(String counpon_Detail) {
		Counpon_Detail = counpon_Detail;
	}

	public String getStart_Date() {
		return Start_Date;
	}

	public void setStart_Date(String start_Date) {
		Start_Date = start_Date;
	}

	public String getStop_Date() {
		return Stop_Date;
	}

	public void setStop_Date(String stop_Date) {
		Stop_Date = stop_Date;
	}

	public String getShot_Name() {
		return Shot_Name;
	}

	public void setShot_Name(String shot_Name) {
		Shot_Name = shot_Name;
	}

	public String getC_url() {
		return C_url;
	}

	public void setC_url(String c_url) {
		C_url = c_url;
	}

	public String getDetail_url() {
		return Detail_url;
	}

	public void setDetail_url(String detail_url) {
		Detail_url = detail_url;
	}

	public String getLogoM() {
		return LogoM;
	}

	public void setLogoM(String logoM) {
		LogoM = logoM;
	}

	public String getLogoB() {
		return LogoB;
	}

	public void setLogoB(String logoB) {
		LogoB = logoB;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

}
