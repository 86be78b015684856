/*
 * Holds a null-or-empty test for lists and a dp-to-pixel call passed through to CommonUtils.
 */
package com.android.marrym.utils;

import android.content.Context;

import java.util.List;

public class ListUtils {

	public static boolean isEmpty(List<?> list) {
		// A null list counts as empty.
		return list == null || list.isEmpty();
	}

	public static int dip2px(Context context, float dp) {
		return CommonUtils.dip2px(context, dp);
	}
}
