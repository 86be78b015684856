/*
 * Version result: an int version number and the url string that goes with it.
 */
package com.android.marrym.entity;

public class UpdateVersion {

    /**
     * 版本号
     */
    public int number;

    /**
     * 保存地址
     */
    public String url;
}
