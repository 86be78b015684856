/*
 * Holds one post: its author, text, pictures and thumbs-up state, as public String fields with a
 * few accessors. Because it is Serializable, it can be put into an Intent or Bundle as is.
 */
package com.android.marrym.entity;

import java.io.Serializable;

/**
 * One post in a topic.
 */
public class Info implements Serializable {
    public String uid;
    public String mid;
    public String avatar;
    public String nickname;
    public String t_name;
    public String count_thumbs_up;
    public String words;
    public String publish_time;
    public String pics;
    public String thumb_pics;
    public String image_type;
    public String is_thumbs_up;

    public String getUid() {
        return uid;
    }

    public String getMid() {
        return mid;
    }

    public String getPics() {
        return pics;
    }

    public String getThumb_pics() {
        return thumb_pics;
    }

    public String getImage_type() {
        return image_type;
    }

    public String getCount_thumbs_up() {
        return count_thumbs_up;
    }

    /**
     * Only the thumbs-up fields have setters, so a like can be shown by changing this object in
     * place.
     */
    public void setIs_thumbs_up(String is_thumbs_up) {
        this.is_thumbs_up = is_thumbs_up;
    }

    public void setCount_thumbs_up(String count_thumbs_up) {
        this.count_thumbs_up = count_thumbs_up;
    }
}
