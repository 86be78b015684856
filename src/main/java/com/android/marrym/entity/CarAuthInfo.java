/*
 * Car verification record of six string fields; num and pass_time must be parsed before any
 * numeric or time use.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class CarAuthInfo implements Serializable {
    public String pic; //认证图片
    public String type; //车辆类型
    public String brand;
    public String way;
    public String num; //数量
    public String pass_time; //认证时间
}
