/*
 * Holds one story category: a numeric id, an ident string, a name, two image strings, a
 * description, and like and story counts. It is Serializable so that lists of themes can be
 * cached.
 */
package com.zaldetro.childrenstories.bean;

import java.io.Serializable;

/**
 * One theme (story category) of the theme_getIndexAll reply. Serializable because themes are
 * cached.
 */
public class ThemeCateBean implements Serializable {

	/**
	 * Cached themes read back only while the field set stays compatible with this fixed id.
	 */
	private static final long serialVersionUID = 1L;

	private int cateId;
	private String ident;
	private String name;
	private String image;
	private String imageShare;
	private String content;
	/**
	 * Both counts are ints that default to 0 when never set, so a zero cannot be told apart from a
	 * missing value.
	 */
	private int likeNum;
	private int storyNum;

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getIdent() {
		return ident;
	}

	public void setIdent(String ident) {
		this.ident = ident;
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

	public String getImageShare() {
		return imageShare;
	}

	public void setImageShare(String imageShare) {
		this.imageShare = imageShare;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getStoryNum() {
		return storyNum;
	}

	public void setStoryNum(int storyNum) {
		this.storyNum = storyNum;
	}

}
