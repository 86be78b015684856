/*
 * Serializable pair of string properties, t_avatar and t_nickname, used as the element type of
 * RecommendBean's thumbs_up list; both are null until set.
 */
package com.android.marrym.meet.bean;

import java.io.Serializable;

public class Thumbs implements Serializable{
     private static final long serialVersionUID = 1L;
     private String t_avatar;
	public String getT_avatar() {
		return t_avatar;
	}
	public void setT_avatar(String t_avatar) {
		this.t_avatar = t_avatar;
	}
	public String getT_nickname() {
		return t_nickname;
	}
	public void setT_nickname(String t_nickname) {
		this.t_nickname = t_nickname;
	}
	private String t_nickname;
}
