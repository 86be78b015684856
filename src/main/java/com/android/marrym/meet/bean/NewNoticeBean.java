/*
 * Holds a notice's avatar, nickname, content and time. Extending LitePal's DataSupport lets an
 * instance be saved to and read from the local database, with these fields stored as its columns.
 */
package com.android.marrym.meet.bean;

import org.litepal.crud.DataSupport;

/**
 * A notice, kept on the device.
 */
public class NewNoticeBean extends DataSupport {
	private String avatar;
	private String nickname;
	private String content;
	private String time;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
