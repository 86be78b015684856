/*
 * Contract through which a comment list's host reloads the list, inserts or removes a comment, and
 * exposes its input view.
 */
package com.android.marrym.meet.commen;

import com.android.marrym.meet.bean.Comment;

public interface RefrashListCallBack {
    void refrashList();
    void refrashListByAdd(Comment comment, int position, int groupPosition, String content);
    void refrashListByDel(int position, int groupPosition, String parentComId);
    InputContentView getInputContentView();
}
