/*
 * One life photo with an int id and a src string; UserInfo.life_pic holds a list.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class LifePhoto implements Serializable {
    public int id;
    public String src;
}
