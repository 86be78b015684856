package com.android.marrym.meet.commen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.marrym.utils.ListUtils;

/**
 * Popup that closes on an outside tap and resizes when the soft keyboard opens.
 */
public class ViewPopwindow extends PopupWindow {
	private View contentView;//popupwindow

	public ViewPopwindow(Context context, int layoutId) {
		this(View.inflate(context, layoutId, null), WindowManager
				.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
				.WRAP_CONTENT, true);
	}

	public ViewPopwindow(Context context, int layoutId, int width, int height) {
		this(View.inflate(context, layoutId, null), width, height, true);

	}

	public ViewPopwindow(Context context, View view) {
		this(view, WindowManager
				.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
				.WRAP_CONTENT, true);
	}


	public ViewPopwindow(View contentView, int width, int height, boolean
			focusable) {
		super(contentView, width, height, focusable);
		this.contentView = contentView;
		setOutsideTouchable(true);//点击外部区域可关闭
		setBackgroundDrawable(new BitmapDrawable());//必须设置 不然外面空白区域 点击不能关闭
		setTouchable(true);//响应内部事件
		setFocusable(focusable);
		// The window shrinks to fit above the keyboard, so input fields inside it stay visible.
		setSoftInputMode(WindowManager.LayoutParams
				.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void setLeftView(int id) {
		View view = contentView.findViewById(id);
	}

	@Override
	public View getContentView() {
		return contentView;

	}

	/**
	 * Centres the popup over the parent and puts its bottom edge at the parent's top. For example,
	 * a parent at x=100 with width 200 and a popup 120 wide gives x = 100 + 100 - 60 = 140. The
	 * content is measured first, since before its first showing its size reads 0.
	 */
	public void showPopup(View parent) {
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int x = contentView.getMeasuredWidth();
		int y = contentView.getMeasuredHeight();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		this.showAtLocation(parent, Gravity.NO_GRAVITY,
				location[0] + parent.getWidth() / 2 - x / 2, location[1] - y);
	}

	//设置弹出popwindow的对齐方式
	public void showPop(View view, Context context) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Moves the popup right by a quarter of the anchor's width. It also moves it up by the
		// anchor's height plus 40dp, which puts it above the anchor instead of below.
		this.showAsDropDown(view, view.getMeasuredWidth() / 4, -view.getMeasuredHeight() - ListUtils.dip2px(context,
				40));
	}
}
