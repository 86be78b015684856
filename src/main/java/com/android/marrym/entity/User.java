package com.android.marrym.entity;

import java.io.Serializable;

/**
 * Account record nested in UserResponse.usr_info; plus, epwd, gender and remind are ints, while
 * endtime is a String and lefttime an int.
 */
public class User implements Serializable {
    public int userid;
    public String nickname;
    public String avatar;
    public String phone;
    public String endtime;
    public int lefttime;
    public int plus;
    public int epwd;
    public String openid;
    public int gender;
    public String hxid;
    public int remind;


    public String hxpwd;
}
