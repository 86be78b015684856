/*
 * Gives the current display width in pixels from the context's resources.
 */
package com.android.marrym.utils;

import android.content.Context;

public class ZhUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
