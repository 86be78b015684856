/*
 * Content of one topic page: a message, a long time, the topic's Topic_info and its list of Info
 * entries.
 */
package com.android.marrym.entity;

import com.android.marrym.meet.bean.Topic_info;

import java.io.Serializable;
import java.util.List;

/**
 * 话题页面内容
 */

public class UserTopicBean implements Serializable {

    public String msg;
    public long time;

    public Topic_info topic_info;

    public List<Info> info;

}
