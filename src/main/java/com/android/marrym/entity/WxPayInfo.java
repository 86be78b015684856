/*
 * Pairs a retmsg string with the Payinfo parameter set.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class WxPayInfo implements Serializable {

    public String retmsg;
    public Payinfo payinfo;
}
