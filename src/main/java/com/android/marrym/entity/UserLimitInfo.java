/*
 * Fourteen string fields with coded names; the numbering goes from F00009 to F000010, so match
 * each name exactly as written.
 */
package com.android.marrym.entity;

/**
 * 判断个人信息是否完善主要绑定微信
 */
public class UserLimitInfo {
    public String F00003;
    public String F00004;
    public String F00005;
    public String F00006;
    public String F00007;
    public String F00008;
    public String F00009;
    public String F000010;
    public String F000011;
    public String F000012;
    public String F000013;
    public String F000014;
    public String F000015;
    public String F000016;
}
