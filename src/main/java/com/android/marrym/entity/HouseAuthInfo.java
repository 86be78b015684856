/*
 * House verification record of six strings (picture, type, location, way, count and pass time), so
 * num and pass_time stay text.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class HouseAuthInfo implements Serializable{
    public String pic; //认证图片
    public String type; //房屋类型
    public String location; //房屋地理位置
    public String way;
    public String num; //数量
    public String pass_time; //认证时间
}
