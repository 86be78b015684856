/*
 * PopupWindow that spans the full width, wraps its content's height and is shown anchored at the
 * bottom center of a parent's window. Both convenience constructors, one inflating a layout
 * resource with a null root and one taking a ready view, feed the full constructor, which applies
 * the animation style, touch and focus settings.
 */
package com.android.marrym.meet.commen;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.marrym.R;

public class BottomPopupWindow extends PopupWindow {

	private View contentView;

	public BottomPopupWindow(Context context, int layoutResID) {
		this(View.inflate(context, layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public BottomPopupWindow(Context context, View contentView) {
		this(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public BottomPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
		this.contentView = contentView;
		setAnimationStyle(R.style.AnimBottom);
		setOutsideTouchable(true);
		setTouchable(true);
		// This runs after super, so every instance ends up focusable even when the focusable
		// argument is false.
		setFocusable(true);
		// Lets the popup's window resize when the soft keyboard appears, so input views inside it
		// are not covered.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	public void showPopup(View parent) {
		super.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
