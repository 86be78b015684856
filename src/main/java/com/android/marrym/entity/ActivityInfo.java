package com.android.marrym.entity;

import java.io.Serializable;

/**
 * 活动
 */

public class ActivityInfo implements Serializable {

    /**
     * 活动id
     */
     public  int id;

    /**
     * 活动名称
     */
     public  String  activity_name;

    /**
     * 活动描述
     */
     public  String  activity_des;

    /**
     * 活动图片
     */
    public String activity_picture;

    /**
     * 活动详情url
     */
     public String activity_url;

    /**
     * 创建时间
     */
    public long create_time;

    /**
     * 状态 1是正常 2是关闭
     */
    public int status;

    /**
     * 详情
     */
    public String content;

}
