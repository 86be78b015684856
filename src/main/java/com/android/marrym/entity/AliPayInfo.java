/*
 * Wraps one serializable string field, payinfo, with no parsing or checks.
 */
package com.android.marrym.entity;

import java.io.Serializable;

/**
 * 支付宝支付
 */

public class AliPayInfo implements Serializable {

    public String payinfo;
}
