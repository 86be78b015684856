/*
 * One featured area entry with name, description, link, poster and creation time; area_type
 * separates the two documented kinds, 1 and 2.
 */
package com.android.marrym.entity;

import java.io.Serializable;

/**
 * 优选专区
 */
public class PrefectureInfo implements Serializable {

    public String area_name;

    /**
     * 描述
     */
    public String area_desc;

    /**
     * 时间
     */
    public long create_time;

    public String area_url;

    /**
     * 区域海报
     */
    public String area_poster;

    /**
     * 区域类型 1优选专区 2活动中心
     */
    public int area_type;

}
