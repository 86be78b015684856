/*
 * Public-field holder pairing a list of Topic_info entries with a nickname string.
 */
package com.android.marrym.meet.bean;

import java.util.List;

public class CommentBean {
    public List<Topic_info> topic_info;
    public String nickname;
}
