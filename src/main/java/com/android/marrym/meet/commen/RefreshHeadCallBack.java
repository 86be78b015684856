/*
 * Single callback asking the implementer to refresh its header.
 */
package com.android.marrym.meet.commen;

public interface RefreshHeadCallBack {
    void refreshHead();
}
