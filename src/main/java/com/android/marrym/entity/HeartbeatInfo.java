package com.android.marrym.entity;

import java.io.Serializable;

/**
 * 心跳接口
 */
public class HeartbeatInfo implements Serializable {

    /**
     * 访问者id
     */
     public  int uid;

    /**
     * 访问时间
     */
    public  String time;

    /**
     * 是否在线 1=访问的用户在线 0=访问的用户不在线
     */
    public  int isonline;

    /**
     * 是否双向关注 1=双向关注了 0=没有双向关注
     */
    public  int isboth_follow;

    /**
     * Unmarked fields such as avatar and nickname are shared; fields marked same-city-only stay 0
     * or null otherwise.
     */
    public  String avatar;

    public  String nickname;

    /**
     * 同城恋人独有
     */
    public   int vuid;

    /**
     * 访问时间
     */
    public   String vtime;

    /**
     * 同城恋人独有
     */
    public   String  age;

    /**
     * 同城恋人独有
     */
    public   String  height;

    /**
     * 同城恋人独有
     */
    public   String  workingcity;

}
