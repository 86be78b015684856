/*
 * A vertical layout that puts a hidden header above its children and watches touches without
 * consuming them. A press made while the first list child is scrolled to its top arms the gesture.
 * A move more than 60 dp below that point calls refresh, which shows the header and runs the
 * listener on a new thread. The listener must later call finishRefreshing, which posts back to the
 * UI thread to clear the flag and hide the header.
 */
package com.android.marrym.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a list: pulling down from its top shows a header and calls onRefresh on a thread of its
 * own; finishRefreshing hides the header again.
 */
public class RefreshableView extends LinearLayout {
	private static final int PULL_DISTANCE = 60;
	private final TextView header;
	private PullToRefreshListener listener;
	/**
	 * -1 means no pull gesture is armed.
	 */
	private float downY = -1;
	private boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setText("正在刷新…");
		header.setVisibility(GONE);
		addView(header, 0);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
	}

	private boolean listAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				AbsListView list = (AbsListView) getChildAt(i);
				// An empty list counts as at top, and so does one whose first visible row is
				// position 0 with its top edge not above the list.
				return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = listAtTop() ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0
				&& ev.getY() - downY > PULL_DISTANCE * getResources().getDisplayMetrics().density) {
			// The threshold is in dp, so with density 2 the finger must move more than 120 px
			// down. Resetting downY makes one pull trigger at most once.
			refresh();
			downY = -1;
		}
		// Returning false leaves every event with the children, so the list still scrolls
		// normally.
		return false;
	}

	/** Shows the header and runs onRefresh off the main thread. */
	public void refresh() {
		// The flag stops a second pull from starting another thread until finishRefreshing clears
		// it.
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onRefresh();
			}
		}).start();
	}

	public void finishRefreshing() {
		// Posting lets the refresh thread call this, while the flag and the view still change on
		// the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				header.setVisibility(GONE);
			}
		});
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
