/*
 * Holds five independent string fields as a plain bean with a getter and setter for each: values
 * are stored and returned exactly as given, with no checks or conversions, and every field stays
 * null until its setter runs.
 */
package com.zaldetro.childrenstories;

public class Coupons {
	private String lsb_id;
	public String getLsb_id() {
		return lsb_id;
	}
	public void setLsb_id(String lsb_id) {
		this.lsb_id = lsb_id;
	}
	public String getA_id() {
		return a_id;
	}
	public void setA_id(String a_id) {
		this.a_id = a_id;
	}
	public String getSolt() {
		return solt;
	}
	public void setSolt(String solt) {
		this.solt = solt;
	}
	private String logo;
	private String tag_id;
	private String shot_name;
	private String a_id;
	private String solt;
	
	public String getLogo() {
		return this.logo;
	}
	public void setLogo(String logo){
		this.logo = logo;
	}
	public String getTag_id() {
		return this.tag_id;
	}
	public void setTag_id(String tag_id){
		this.tag_id = tag_id;
	}
	public String getShot_name() {
		return this.shot_name;
	}
	public void setShot_name(String shot_name) {
		this.shot_name = shot_name;
	}
}
