/*
 * Holds one banner: a numeric id, a name, an image string and content text; HomeHeadImgAdapter
 * shows the image and passes the name and content to the detail screen.
 */
package com.zaldetro.childrenstories.bean;

import java.io.Serializable;

/**
 * One banner of the theme_getIndexAll reply. Serializable because the banner list is cached.
 */
public class BannerBean implements Serializable {

	/**
	 * Fixed at 1, so earlier serialized banners still read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int bannerId;
	private String name;
	private String image;
	private String content;

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
