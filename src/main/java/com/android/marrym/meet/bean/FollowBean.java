/*
 * Holds one user of a heartbeat list (uid, nickname, working city, height, age, time and avatar)
 * through plain getters and setters.
 */
package com.android.marrym.meet.bean;

/**
 * A user in a heartbeat list.
 */
public class FollowBean {
	/**
	 * All fields are Strings, numbers included. Nothing here parses or checks them, and any field
	 * that is not set stays null.
	 */
	private String uid;
	private String nickname;
	private String workingcity;
	private String height;
	private String age;
	private String time;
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

	public String getWorkingcity() {
		return workingcity;
	}

	public void setWorkingcity(String workingcity) {
		this.workingcity = workingcity;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
