/*
 * Serializable property bag for one recommended post. It joins the post's author fields, its text
 * and picture strings, comment and thumbs-up counts, a topic list, a list of Comment beans, a list
 * of Thumbs entries and a thumbs-up flag. Every value is a string or a list, held as given with no
 * validation, and each one is null until it is set.
 */
package com.android.marrym.meet.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable{
     /**
      * Fixed stream ID, so the serialized form keeps the same ID when members change.
      */
     private static final long serialVersionUID = 1L;
     private String t_name;
    public String getT_name() {
		return t_name;
	}
	public void setT_name(String t_name) {
		this.t_name = t_name;
	}
	public String getToday_tpic() {
		return today_tpic;
	}
	public void setToday_tpic(String today_tpic) {
		this.today_tpic = today_tpic;
	}
	private String today_tpic;
    private String image_type;
    private String mid;
    /**
     * Both counts are stored as strings. Nothing here keeps them in step with the sizes of the
     * comments or thumbs_up lists.
     */
    private String count_comment;
    private String count_thumbs_up;
    public String getImage_type() {
		return image_type;
	}
	public void setImage_type(String image_type) {
		this.image_type = image_type;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getCount_comment() {
		return count_comment;
	}
	public void setCount_comment(String count_comment) {
		this.count_comment = count_comment;
	}
	public String getCount_thumbs_up() {
		return count_thumbs_up;
	}
	public void setCount_thumbs_up(String count_thumbs_up) {
		this.count_thumbs_up = count_thumbs_up;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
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
	private String uid;
    private String avatar;
    /**
     * Unlike the other members, this list is a public field with no getter or setter, so callers
     * read and assign it directly.
     */
    public List<Topic_info> topic_info;
	private String nickname;
    private String words;
    public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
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
	private String thumb_pics;
    private String pics;
    private String publish_time;
    
    public List<Comment> getComments() {
		return comments;
	}
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	/**
	 * Like thumbs_up below, this is stored and returned by reference, so a list passed to the
	 * setter stays shared with the caller.
	 */
	private List<Comment> comments;
    private List<Thumbs> thumbs_up;
    /**
     * Held as a string and never interpreted here; any meaning given to its values lives in the
     * code that reads it.
     */
    private String is_thumbs_up;
	
	public List<Thumbs> getThumbs_up() {
		return thumbs_up;
	}
	public void setThumbs_up(List<Thumbs> thumbs_up) {
		this.thumbs_up = thumbs_up;
	}
	public String getIs_thumbs_up() {
		return is_thumbs_up;
	}
	public void setIs_thumbs_up(String is_thumbs_up) {
		this.is_thumbs_up = is_thumbs_up;
	}
}
