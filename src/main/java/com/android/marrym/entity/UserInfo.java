/*
 * Full profile of one user: basic and preference fields as strings, ma_-prefixed fields in
 * parallel, verification states with their detail records, and membership and counter values. The
 * nested CarAuthInfo, EducationAuthInfo, HouseAuthInfo, JobAuthInfo, IdAuthInfo and LifePhoto
 * types are all Serializable, so the object graph can go through Java serialization.
 */
package com.android.marrym.entity;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    /**
     * A long here, while User.userid and HomeInfo.uid are ints; narrowing it to int truncates
     * values above Integer.MAX_VALUE.
     */
    public long id;
    public int status;
    public String username;
    public String phone;
    public String nickname;
    public int sex;
    public String marriages;
    public String avatar;
    public String characterlabels;
    public String apearancelabels;
    public String hobbylabels;
    public String hobfood;
    public String hobmusic;
    public String hobsports;
    public String hobreading;
    public String hobmovie;
    /**
     * age and height are strings here, though HomeInfo.age is an int, so parse before comparing.
     */
    public String age;
    public String hometown;
    public String height;
    public String constellation;
    public String weight;
    public String salary;
    public String workingcity;
    public String education_degree;
    public  String  degree;
    public String godliness;
    public String isdrinking;
    public String issmoking;
    public String matestandard;
    public String emotionstu;
    public String familystu;
    public String professionstu;
    /**
     * lifepics is one string; the life_pic field below holds LifePhoto objects separately.
     */
    public String lifepics;
    public String wallpaper;
    public String profession;
    public String birth;
    public List<LifePhoto> life_pic;
    public String credit_update_time;
    public int credit;
    public int follownum;
    public String has_children;
    public String introduction;
    public String home_number;
    public String nation;
    /**
     * The ma_-prefixed fields repeat names of the user's own fields above, all as strings.
     */
    public String ma_edu_degree;
    public String ma_marriages;
    public String ma_age;
    public String ma_height;
    public String ma_hometown;
    public String ma_constellation    ;
    public String ma_weight;
    public String ma_salary;
    public String ma_workingcity;
    public String ma_godliness;
    public String ma_isdrinking;
    public String ma_issmoking;
    public String ma_matestandard;
    public String ma_has_children;

// 认证状态 1认证 0未认证 2认证审核中 3认证失败
    public int id_status  ;
    /**
     * Only the id check has a pass time at this level; the other pass times live inside the nested
     * records below.
     */
    public String id_pass_time;
    public int car_status  ;
    public int edu_status  ;
    public int house_status  ;
    public int pro_status;
    public String expect_time  ;
    /**
     * Nested detail records, each paired by name with a status field above.
     */
    public CarAuthInfo carinfo;
    public EducationAuthInfo edu_degree_info;
    public HouseAuthInfo houseinfo;
    public JobAuthInfo profession_info;
    public IdAuthInfo idinfo;

    public int totalpercent;

    public String invite_page;

    /**
     * 是否是会员 1=是  否会员就是0
     */
    public int isplus;

    /**
     * 是否关注该用户 1=是
     */
    public String is_follow;

    /**
     * These three flags are strings, like is_follow above, while isplus is an int.
     */
    public String is_hide_listfriend;
    public String is_hide_lowcredit;
    public String is_stealth_visit;

    /**
     * 权限说明，只有当前设备号是会员时显示
     */
    public String plus_desc;
    /**
     * 套餐类型说明，只有当前设备号是会员时才显示
     */
    public String plus_type;

    /**
     * 动态数
     */
    public int count_moments;
    /**
     * 我的关注数
     */
    public int count_myfollow;
    /**
     * 访客数量
     */
    public int visitnum;
}
