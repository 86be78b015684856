/*
 * One home page fetch: refresh counters, a search time and a popup flag with its message, plus the
 * HomeInfo cards in info.
 */
package com.android.marrym.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页
 */

public class HomeList implements Serializable {

    /**
     * 刷新次数，除了vip刷新次数会根据具体值显示外，
     * 其它用户都返回0，表示一直都有刷新次数
     */
    public int refresh_times;

    /**
     * vip显示用户剩余刷新次数，其它用户返回默认值0
     */
    public int remainder_times;

    /**
     * 搜索时间
     */
    public long time;

    /**
     *是否需要弹窗
     */
    public int order;

    /**
     * 提示语
     */
    public String msg;

    public List<HomeInfo> info;
}
