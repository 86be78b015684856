/*
 * Serializable string properties for one moment entry plus a list of Comment beans; SomeOneBean
 * carries lists of these.
 */
package com.android.marrym.meet.bean;

import java.io.Serializable;
import java.util.List;

public class MomentInfo implements Serializable{
     private static final long serialVersionUID = 1L;
     private String words;
     public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
	}
	private String mid;
    /**
     * Counts are kept as text. Nothing here parses or checks them, so a caller that needs a number
     * must convert it and handle a null or non-numeric value.
     */
    private String count_comments;
    private String count_thumbs;
    private String thumb_pics;
    private String pics;
    public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getCount_comments() {
		return count_comments;
	}
	public void setCount_comments(String count_comments) {
		this.count_comments = count_comments;
	}
	public String getCount_thumbs() {
		return count_thumbs;
	}
	public void setCount_thumbs(String count_thumbs) {
		this.count_thumbs = count_thumbs;
	}
	public String getThumb_pics() {
		return thumb_pics;
	}
	public void setThumb_pics(String thumb_pics) {
		this.thumb_pics = thumb_pics;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public String getCount_pic() {
		return count_pic;
	}
	public void setCount_pic(String count_pic) {
		this.count_pic = count_pic;
	}
	public List<Comment> getComments() {
		return comments;
	}
	
	private String publish_time;
    private String count_pic;
    /**
     * The setter keeps the caller's list and the getter returns that same list, so changes made
     * through either side are shared. The field is null until it is set.
     */
    private List<Comment> comments;
    public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
    
}
