/*
 * A PopupWindow that only passes its content view, width and height to the platform constructor.
 */
package com.android.marrym.utils;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup that shows a given view.
 */
public class MyPopupWindow extends PopupWindow {

	public MyPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}
}
