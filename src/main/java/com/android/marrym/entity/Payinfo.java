/*
 * Six string fields, sign and timestamp included, nested in WxPayInfo.payinfo; values are passed
 * on as text.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class Payinfo implements Serializable{

    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;
}
