/*
 * Holds a title and a drawable resource id, both fixed at construction.
 */
package com.android.marrym.meet.commen;

import android.content.Context;

/**
 * One action of PopupWindowTitle: its text and icon.
 */
public class PopupWindowItem {
	public final CharSequence title;
	/**
	 * Shown as the action's left icon; 0 gives no icon.
	 */
	public final int drawableRes;

	public PopupWindowItem(Context context, CharSequence title, int drawableRes) {
		this.title = title;
		this.drawableRes = drawableRes;
	}
}
