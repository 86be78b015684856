/*
 * Topic entry for GetTopicList.topicinfo: id, name and two cover strings, t_pics and t_spics.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class Topicinfo implements Serializable{

    public String t_id; //    话题ID
    public String  t_name;//    话题名称
    public String  t_pics; //    话题封面
    public String  t_spics; //    话题封面

}
