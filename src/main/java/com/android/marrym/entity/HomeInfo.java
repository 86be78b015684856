/*
 * One user card from the home listing, carried in HomeList.info; flags and counts are ints, while
 * the descriptive fields are strings shown as received.
 */
package com.android.marrym.entity;

import java.io.Serializable;

/**
 * 首页交友
 */

public class HomeInfo implements Serializable {

    /**
     * 头像
     */
     public String avatar;

    /**
     * uid
     */
    public int uid;

    /**
     * 昵称
     */
    public String nickname;

    /**
     * 年龄
     */
    public int age;

    /**
     * 0=女 1=男
     */
    public int sex;

    /**
     * 星座
     */
    public String constellation;

    /**
     * 身高
     */
    public String height;

    /**
     * 工作城市
     */
    public String workingcity;

    /**
     * 月薪
     */
    public String salary;

    /**
     * 家乡
     */
    public String hometown;

    /**
     * 学历
     */
    public String degree;

    /**
     * 个人简介
     */
    public String introduction;

    /**
     * 指数
     */
    public int credit;

    /**
     * 海归
     */
    public  int ishaigui;

    /**
     * 是否已关注
     */
    public  int isfollow;

    /**
     * 是否是会员
     */
    public  int isplus;
    /**
     * UserInfo has the same five status names and documents them there as 1 verified, 0 not
     * verified, 2 under review, 3 failed.
     */
    public int id_status;
    public int car_status;
    public int edu_status;
    public int house_status;
    public int pro_status;

    /**
     * A String, not a number, unlike the int status fields just above it.
     */
    public String expect_time;
}
