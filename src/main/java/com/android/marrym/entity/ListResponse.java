/*
 * Generic list reply of a long time and a List of T, and not Serializable, unlike Response.
 */
package com.android.marrym.entity;

import java.util.List;

/**
 * 通用列表返回
 */
public class ListResponse<T> {
    public long time;
    public List<T> info;
}
