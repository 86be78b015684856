/*
 * Wraps a single UserLimitInfo in info and holds nothing else.
 */
package com.android.marrym.entity;

/**
 * 判断个人信息是否完善主要绑定微信
 */
public class UserLimit {
    public UserLimitInfo info;


}
