/*
 * Education verification record of five string fields; pass_time is text and needs parsing before
 * any comparison.
 */
package com.android.marrym.entity;

import java.io.Serializable;

/**
 * 教育认证
 */
public class EducationAuthInfo implements Serializable {
    public String school;
    public String degree;
    public String pic; //认证图片
    public String way;
    public String pass_time; //认证时间

}
