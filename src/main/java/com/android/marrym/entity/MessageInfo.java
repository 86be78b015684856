/*
 * One chat message where every field is a String, type and msg_status included, so checks against
 * 1 or 2 compare text.
 */
package com.android.marrym.entity;

public class MessageInfo {
    /**
     * 消息id
     */
    public String mid;
    /**
     * 类型 1=图片 2=文字
     */
    public String type;

    /**
     * 0=还未消息回执 1=消息回执
     */
    public String msg_status;

    /**
     * 消息状态
     */
    public String mo_status;

    /**
     * 收消息的用户id
     */
    public String cre_uid;

    public String nickname;
    /**
     * 消息位图
     */
    public String pics;

    public String avatar_pic;

    public String thumb_pic;

    /**
     * Creation time kept as a string; ordering messages by it needs parsing first.
     */
    public String msg_create_time;

    public String avatar;

    /**
     * 聊天文字内容
     */
    public String words;

}
