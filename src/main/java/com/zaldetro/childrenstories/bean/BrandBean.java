/*
 * Carries one brand entry from a "b_list" reply, as ParseManage.ParseBrand fills it: shop and tag
 * ids, a short name, big and small logo paths, a follow flag, an update count, an ordering
 * priority and the text and time of the latest action. Most fields are private behind getters and
 * setters. A few are public and are reached both directly and through accessors.
 */
package com.zaldetro.childrenstories.bean;

import java.util.ArrayList;

public class BrandBean {

	public String getNewCount() {
		return newCount;
	}

	public void setNewCount(String newCount) {
		this.newCount = newCount;
	}

	public int getPrivior() {
		return privior;
	}

	public void setPrivior(int privior) {
		this.privior = privior;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Ordering priority taken from an item's "solt" value; ParseBrand keeps its result list sorted
	 * by this in descending order.
	 */
	private int privior;
	private String content;

	/**
	 * Set to "" when the server sends "-1" for the last action time, and in that case content
	 * stays null.
	 */
	private String last_time;
	/**
	 * Public, and also reached through getFollowing and setFollowing; it is filled from the
	 * reply's "following" boolean.
	 */
	public boolean Following;
	private String BigLogo;
	private String SmallLogo;
	private String Tag_Id;
	private String Shop_Id;
	private String shot_name;
	private String newCount;
	/**
	 * Both lists hold further BrandBean instances of this same type.
	 */
	public ArrayList<BrandBean> BrandList;
	public ArrayList<BrandBean> AttBrandList;

	public ArrayList<BrandBean> getBrandList() {
		return BrandList;
	}

	public void setBrandList(ArrayList<BrandBean> brandList) {
		BrandList = brandList;
	}

	public ArrayList<BrandBean> getAttBrandList() {
		return AttBrandList;
	}

	public void setAttBrandList(ArrayList<BrandBean> attBrandList) {
		AttBrandList = attBrandList;
	}

	public String getShop_Id() {
		return Shop_Id;
	}

	public void setShop_Id(String shop_Id) {
		Shop_Id = shop_Id;
	}

	public String getShot_name() {
		return shot_name;
	}

	public void setShot_name(String shot_name) {
		this.shot_name = shot_name;
	}

	public String getBigLogo() {
		return BigLogo;
	}

	public void setBigLogo(String bigLogo) {
		BigLogo = bigLogo;
	}

	public String getSmallLogo() {
		return SmallLogo;
	}

	public void setSmallLogo(String smallLogo) {
		SmallLogo = smallLogo;
	}

	public String getTag_Id() {
		return Tag_Id;
	}

	public void setTag_Id(String tag_Id) {
		Tag_Id = tag_Id;
	}

	public boolean getFollowing() {
		return Following;
	}

	public void setFollowing(boolean following) {
		Following = following;
	}

}
