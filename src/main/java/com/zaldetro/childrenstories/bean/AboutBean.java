/*
 * Holds the three share strings of the about reply, which ParseManage.ParseAboutInfo reads from
 * "share_index", "share_play" and "share_app" and stores through UserBean.setAboutBean.
 */
package com.zaldetro.childrenstories.bean;

public class AboutBean {
	
	public  String ShareApp;
	public  String ShareIndex;
	public  String SharePlay;
	public String getShareApp() {
		return ShareApp;
	}
	public void setShareApp(String shareApp) {
		ShareApp = shareApp;
	}
	public String getShareIndex() {
		return ShareIndex;
	}
	public void setShareIndex(String shareIndex) {
		ShareIndex = shareIndex;
	}
	public String getSharePlay() {
		return SharePlay;
	}
	public void setSharePlay(String sharePlay) {
		SharePlay = sharePlay;
	}

}
