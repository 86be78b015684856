/*
 * Holds one comment record as plain string properties behind getter and setter pairs with no
 * checks, so each field stays null until it is set. Instances travel inside the comments lists of
 * MomentInfo and RecommendBean, and being Serializable lets them go wherever those beans go.
 */
package com.android.marrym.meet.bean;

import java.io.Serializable;

public class Comment implements Serializable{
	public String getC_uid() {
		return c_uid;
	}
	public void setC_uid(String c_uid) {
		this.c_uid = c_uid;
	}
	public String getC_avatar() {
		return c_avatar;
	}
	public void setC_avatar(String c_avatar) {
		this.c_avatar = c_avatar;
	}
	public String getC_nickname() {
		return c_nickname;
	}
	public void setC_nickname(String c_nickname) {
		this.c_nickname = c_nickname;
	}
	/**
	 * An explicit value keeps the serialization stream ID fixed across recompiles, so it does not
	 * shift when members are added or reordered as they are here.
	 */
	private static final long serialVersionUID = 1L;
	private String c_uid;
	private String c_avatar;
	private String c_nickname;
	private String c_cid;
	private String c_content;
	private String c_publish_time;
	public String getC_pid() {
		return c_pid;
	}
	public void setC_pid(String c_pid) {
		this.c_pid = c_pid;
	}
	private String c_pid;
	public String getC_puid() {
		return c_puid;
	}
	public void setC_puid(String c_puid) {
		this.c_puid = c_puid;
	}
	private String c_puid;
	public String getC_name() {
		return c_name;
	}
	public void setC_name(String c_name) {
		this.c_name = c_name;
	}
	private String c_name;
	public String getC_cid() {
		return c_cid;
	}
	public void setC_cid(String c_cid) {
		this.c_cid = c_cid;
	}
	public String getC_content() {
		return c_content;
	}
	public void setC_content(String c_content) {
		this.c_content = c_content;
	}
	public String getC_publish_time() {
		return c_publish_time;
	}
	public void setC_publish_time(String c_publish_time) {
		this.c_publish_time = c_publish_time;
	}
}
