/*
 * Serializable holder of three public string fields, listed by CommentBean and RecommendBean.
 */
package com.android.marrym.meet.bean;

import java.io.Serializable;

public class Topic_info implements Serializable{
	public String today_tid;
	public String today_tname;
	public String today_tpic;
}
