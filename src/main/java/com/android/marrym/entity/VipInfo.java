package com.android.marrym.entity;

import java.io.Serializable;

/**
 * VIP套餐详情
 */

public class VipInfo implements Serializable {

    /**
     * 标题
     */
    public  String  title;

    /**
     * 描述
     */
    public  String  desc;

    /**
     * 价格
     */
    public String price;

    /**
     * 类型
     */
    public int ptype;
}
