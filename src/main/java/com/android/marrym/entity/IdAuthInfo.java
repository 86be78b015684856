/*
 * Identity verification record; cardname and cardnum sit beside true_cardname and true_cardnum as
 * separate string pairs, plus picture, way and pass time.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class IdAuthInfo  implements Serializable {
    public String pic; //认证图片
    public String cardname;
    public String cardnum;
    public String true_cardname;
    public String true_cardnum;
    public String way;
    public String pass_time; //认证时间
}
