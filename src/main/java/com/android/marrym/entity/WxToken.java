/*
 * Three string values, openId, refreshToken and accessToken, named in camelCase unlike most
 * entities here.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class WxToken implements Serializable {
    public String openId;
    public String refreshToken;
    public String accessToken;
}
