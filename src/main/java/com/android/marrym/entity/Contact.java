package com.android.marrym.entity;

import java.io.Serializable;

/**
 * 联系人列表
 */
public class Contact implements Serializable {

    /**
     * 用户id
     */
    public long userid;

    /**
     * 用户名称
     */
    public String nickname;

    /**
     * 用户头像
     */
    public String avatar;

    /**
     * 环信id
     */
    public String hxid;
}
