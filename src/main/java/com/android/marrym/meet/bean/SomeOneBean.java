/*
 * Groups a list of SomeOneUserInfo entries with a list of MomentInfo entries. The getters and
 * setters store and return the lists themselves, and both are null until set.
 */
package com.android.marrym.meet.bean;

import java.io.Serializable;
import java.util.List;

public class SomeOneBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<SomeOneUserInfo> user_info;
	public List<SomeOneUserInfo> getUser_info() {
		return user_info;
	}
	public void setUser_info(List<SomeOneUserInfo> user_info) {
		this.user_info = user_info;
	}
	public List<MomentInfo> getMoments_info() {
		return moments_info;
	}
	public void setMoments_info(List<MomentInfo> moments_info) {
		this.moments_info = moments_info;
	}
	private List<MomentInfo> moments_info;

}
