/*
 * Click callback that receives a uid string and a list position.
 */
package com.android.marrym.meet.commen;

public interface ClickCallBack {
    public void onClick(String uid,int pos);
}
