/*
 * Lets a list screen supply its items, adapter, parse target class and JSON key.
 */
package com.android.marrym.meet.commen;

import android.widget.BaseAdapter;

import java.util.List;

public interface ListCallBack {
	public List getList();
	public BaseAdapter getAdapter();
	public Class<?> parseClass();
	public String parseJsonKey();
}
