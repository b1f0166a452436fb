/*
 * Plain holder for one shop: name, address, phone, coordinates and a distance. It has no logic, so
 * whatever code fills it decides the units and meaning of each value.
 */
package com.zaldetro.childrenstories.bean;

/**
 * One shop address of the a_addr reply, with its distance from the user's position.
 */
public class ShopBean {

	private String shopName;
	private String shopAddr;
	private String shopTel;
	/**
	 * Stored as given; nothing here computes it from shopLat and shopLng or from the user's
	 * position.
	 */
	private double distance;
	/**
	 * The coordinates are doubles here, while UserBean keeps its lat and lng as strings, so
	 * comparing the two needs a conversion.
	 */
	private double shopLat;
	private double shopLng;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getShopLat() {
		return shopLat;
	}

	public void setShopLat(double shopLat) {
		this.shopLat = shopLat;
	}

	public double getShopLng() {
		return shopLng;
	}

	public void setShopLng(double shopLng) {
		this.shopLng = shopLng;
	}

}
