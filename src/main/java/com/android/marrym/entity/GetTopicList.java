/*
 * One page of topics: a long time travels with the topicinfo list of Topicinfo entries and the
 * info list.
 */
package com.android.marrym.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 话题列表
 */
public class GetTopicList implements Serializable {
    public long time;
    public List<Topicinfo> topicinfo;
    public List<Info> info;
}
