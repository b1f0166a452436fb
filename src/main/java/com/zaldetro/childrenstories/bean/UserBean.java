/*
 * Combines per-instance device and user fields with static shared state. The instance fields are
 * uuid, ids, OS, screen size, location, nickname and avatar, all kept as strings. The static state
 * is the single myInfoBean instance, the playing flag, the banner and theme lists, and the about
 * data. The statics are plain fields with no synchronization, and every screen reads and writes
 * them directly. Serialization covers only the instance fields; by Java's rules, static state is
 * never written with an instance.
 */
package com.zaldetro.childrenstories.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The device user. myInfoBean is the one shared instance that the requests read; the static lists
 * hold what ParseHomeIndexList parsed, and aboutBean holds the share texts.
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created when the class loads, so it is non-null unless some code assigns null to it.
	 */
	public static UserBean myInfoBean = new UserBean();

	/**
	 * AlarmReceiver clears this flag when the sleep timer closes the app.
	 */
	public static boolean is_playing;

	/**
	 * Both lists are null until their setters run, so readers must check before iterating.
	 */
	public static ArrayList<BannerBean> bannerActivity;
	public static ArrayList<ThemeCateBean> themeCateActivity;

	/**
	 * Private, with a getter and setter, unlike the two public lists, but still static and shared
	 * by all instances.
	 */
	private static AboutBean aboutBean;

	private String uuId;
	private String userId;
	private String os;
	private String os_version;
	private String device_name;
	private String screen_w;
	private String screen_h;
	private String start_ad_url;
	/**
	 * Coordinates are kept as strings; any numeric use needs a parse by the caller.
	 */
	private String lat;
	private String lng;
	private String nickName;
	private String tcName;
	private String avator;

	/**
	 * Creates the shared instance if it is missing; an existing one is kept.
	 */
	public void myInfoBean() {
		// Only a null instance is replaced; an existing, filled instance is never reset. It is an
		// instance method, so a UserBean is needed to call it even though it touches only static
		// state.
		if (myInfoBean == null) {
			myInfoBean = new UserBean();
		}
	}

	public static void setBannerActivity(ArrayList<BannerBean> bannerActivity) {
		UserBean.bannerActivity = bannerActivity;
	}

	public static void setThemeCateActivity(ArrayList<ThemeCateBean> themeCateActivity) {
		UserBean.themeCateActivity = themeCateActivity;
	}

	public static AboutBean getAboutBean() {
		return aboutBean;
	}

	public static void setAboutBean(AboutBean aboutBean) {
		UserBean.aboutBean = aboutBean;
	}

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getScreen_w() {
		return screen_w;
	}

	public void setScreen_w(String screen_w) {
		this.screen_w = screen_w;
	}

	public String getScreen_h() {
		return screen_h;
	}

	public void setScreen_h(String screen_h) {
		this.screen_h = screen_h;
	}

	public String getStart_ad_url() {
		return start_ad_url;
	}

	public void setStart_ad_url(String start_ad_url) {
		this.start_ad_url = start_ad_url;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTcName() {
		return tcName;
	}

	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

}
