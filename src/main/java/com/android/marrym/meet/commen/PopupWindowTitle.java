/*
 * A popup whose actions share one row equally. The order of the addAction calls sets the index
 * that each getter reads.
 */
package com.android.marrym.meet.commen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment / like popup beside a moment. The comment action is added first, the like second.
 */
public class PopupWindowTitle extends PopupWindow {
	private final LinearLayout layout;
	/**
	 * Views in the order added; index 0 is read as the comment action and index 1 as the like
	 * action.
	 */
	private final List<TextView> actions = new ArrayList<>();

	public PopupWindowTitle(Context context, int width, int height) {
		super(width, height);
		layout = new LinearLayout(context);
		layout.setBackgroundColor(0xFF4A4A4A);
		setContentView(layout);
		// Being focusable and outside-touchable, with a background drawable set, lets a tap
		// outside the popup or the back key close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF4A4A4A));
	}

	public void addAction(PopupWindowItem item) {
		TextView view = new TextView(layout.getContext());
		view.setText(item.title);
		view.setTextColor(0xFFFFFFFF);
		view.setGravity(Gravity.CENTER);
		view.setCompoundDrawablesWithIntrinsicBounds(item.drawableRes, 0, 0, 0);
		// A width of 0 with weight 1 splits the row equally among the actions.
		layout.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		actions.add(view);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Places the popup left of the anchor with top edges aligned: an anchor at x 600 and a
		// popup width of 300 give x 300.
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - getWidth(), location[1]);
	}

	public TextView getTv_commen() {
		// Throws IndexOutOfBoundsException until addAction has been called once; the getters for
		// index 1 need two calls.
		return actions.get(0);
	}

	public TextView getPraiseTxt() {
		return actions.get(1);
	}

	public View getComment() {
		return actions.get(0);
	}

	public View getPriase() {
		return actions.get(1);
	}
}
