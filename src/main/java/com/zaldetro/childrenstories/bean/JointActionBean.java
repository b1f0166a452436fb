/*
 * Carries one joint activity or one of its coupons. ParseJaList fills only the id and image URL,
 * ParseJAdetail fills the detail, dates, name, joined flag and detail URL, and ParseJAInfo fills
 * only the nested jaCouponBean. Which fields are set therefore depends on the parser that built
 * the bean.
 */
package com.zaldetro.childrenstories.bean;

public class JointActionBean {
	
	public String getDetail_url() {
		return detail_url;
	}


	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}


	public boolean isJoined() {
		return joined;
	}


	public void setJoined(boolean joined) {
		this.joined = joined;
	}


	/**
	 * Starts as "" rather than null, so a bean that ParseJAdetail returns early on a server error
	 * still gives an empty string here.
	 */
	public String detail_url="";

	public boolean joined;
	/**
	 * 联合活动详细
	 */
	public String ja_detail;

	public String getJa_detail() {
		return ja_detail;
	}


	public void setJa_detail(String ja_detail) {
		this.ja_detail = ja_detail;
	}


	public String getJa_start_date() {
		return ja_start_date;
	}


	public void setJa_start_date(String ja_start_date) {
		this.ja_start_date = ja_start_date;
	}


	public String getJa_end_date() {
		return ja_end_date;
	}


	public void setJa_end_date(String ja_end_date) {
		this.ja_end_date = ja_end_date;
	}


	public String getJoinCount() {
		return joinCount;
	}


	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}


	public String ja_start_date;
	public String ja_end_date;

	public String ja_img;
	public String joinCount;
	public String ja_name;
	public String ja_Id;
	public String Ja_Url;
	
	/**
	 * Created together with each bean so that ParseJAInfo can call setters on it directly without
	 * a null check.
	 */
	public StoryBean jaCouponBean =new StoryBean();
	
	public String getJa_name() {
		return ja_name;
	}

	public void setJa_name(String ja_name) {
		this.ja_name = ja_name;
	}

	public String getJa_Id() {
		return ja_Id;
	}

	public void setJa_Id(String ja_Id) {
		this.ja_Id = ja_Id;
	}

	public String getJa_Url() {
		return Ja_Url;
	}

	public void setJa_Url(String ja_Url) {
		Ja_Url = ja_Url;
	}
	

}
