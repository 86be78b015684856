/*
 * One topic's id, name, creation time and cover, all kept as strings, so t_id is text rather than
 * a number.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class GetTopic implements Serializable{
    public String t_id; //    话题ID
    public String  t_name;//    话题名称
    public String  t_time;//    话题创建时间
   public  String  t_pics; //    话题封面
}
