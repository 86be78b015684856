/*
 * A page of MessageInfo entries with its time, which is a String here.
 */
package com.android.marrym.entity;

import java.util.List;

public class MessageList {
    public String time;
    public List<MessageInfo> list;
}
