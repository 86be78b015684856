/*
 * Holds the uid, nickname, wallpaper and avatar of the user whose moments are shown, all as
 * Strings through plain getters and setters; unset fields stay null.
 */
package com.android.marrym.meet.bean;

/**
 * The owner of a moments page.
 */
public class SomeOneUserInfo {
	private String uid;
	private String nickname;
	private String wallpaper;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getWallpaper() {
		return wallpaper;
	}

	public void setWallpaper(String wallpaper) {
		this.wallpaper = wallpaper;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
