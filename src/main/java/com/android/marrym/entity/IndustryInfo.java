package com.android.marrym.entity;

/**
 * 列表
 */

public class IndustryInfo {

    /**
     * 名称
     */
    public String name;

    /**
     * 数组
     */
    public String array [];
}
