/*
 * Shows a banner of activities above a paged pull-to-refresh list of prefecture entries, loading
 * both over the network on a background HandlerThread. MyHandler turns queued messages into
 * blocking DataService calls: a full load fetches activities and then page one of the list, while
 * a pull-up fetches only the next page. Results and failures return to the views through
 * runOnUiThread. The shared flag isRequesting drops pulls and taps while a request is running, and
 * currentPage advances after each non-empty page.
 */
package com.android.marrym.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.adapter.ChoicenessBannerAdapter;
import com.android.marrym.adapter.ChoicenessListAdapter;
import com.android.marrym.entity.ActivityInfo;
import com.android.marrym.entity.PrefectureInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 精选模块
 */
public class ChoicenessFragment extends Fragment {

	/**
	 * Bound to the worker thread's looper, so requests run off the UI thread, one at a time, in
	 * the order their messages were queued.
	 */
	private MyHandler mHandler;
	private PullToRefreshListView mListView;
	private ChoicenessBannerAdapter mPagerAdapter;
	private ChoicenessListAdapter mAdapter;
	/**
	 * Stays null until an activity request succeeds, so the banner adapter is built with null and
	 * is given the data later through setList.
	 */
	private List<ActivityInfo> activityList;
	private View           mLoadingView;
	private TextView       mTvLoading;
	private View           mProgressView;
	private View           mHeadView;

	private static final int DEFAULT_PAGE_SIZE = 15;
	/**
	 * A 1-based page number sent with DEFAULT_PAGE_SIZE. After the first page loads it becomes 2,
	 * so the next pull-up asks for page 2 with 15 items.
	 */
	private int currentPage = 1;
	private boolean isRequesting;//是否正在通讯
	
	/**
	 * 数据请求
	 */
	private static final int EVENT_REQUEST_DATA      = 1;
	/**
	 * 请求更多数据
	 */
	private static final int EVENT_REQUEST_MORE_DATA = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_choiceness, container, false);
		// The first request is queued before the views exist. Its results touch views only through
		// runOnUiThread, and from the worker thread that posts to the UI queue, so the views are
		// ready by then.
		initHandler();
		initViews(mView);
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view creation starts its own worker thread; it ends with the view.
		mHandler.getLooper().quit();
	}

	private void initHandler() {
		HandlerThread mHandlerThread = new HandlerThread("");
		mHandlerThread.start();
		mHandler = new MyHandler(mHandlerThread.getLooper());
		mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
	}

	private void initViews(View mContentView) {
		mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The list stays hidden until the first non-empty page arrives, and the loading view shows
		// meanwhile.
		mListView.setVisibility(View.GONE);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
				if (isRequesting) {
					return;
				}
				// A pull-down resets the page so the full reload, banner included, replaces the
				// list instead of appending to it.
				currentPage = 1;
				mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
				if (isRequesting) {
					return;
				}
				mHandler.sendEmptyMessage(EVENT_REQUEST_MORE_DATA);
			}
		});
		initViewPager();
		initLoadingView(mContentView);
	}

	private void initViewPager() {
		mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_choiceness_list_head, null);
		ViewPager mViewPager = (ViewPager) mHeadView.findViewById(R.id.viewpager);
		mPagerAdapter = new ChoicenessBannerAdapter(getActivity(), activityList);
		mViewPager.setAdapter(mPagerAdapter);
		// Passing false for isSelectable keeps the banner header from being selected as a list
		// item.
		mListView.getRefreshableView().addHeaderView(mHeadView, null, false);
	}

	private void initLoadingView(View mContentView) {
		mLoadingView = mContentView.findViewById(R.id.layout_loading);
		mProgressView = mContentView.findViewById(R.id.loading_progressbar);
		mTvLoading = (TextView) mContentView.findViewById(R.id.loading_textview);
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A retry starts only on ACTION_DOWN and only when no request is running.
				// Returning false leaves the touch unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&&!isRequesting) {
					mProgressView.setVisibility(View.VISIBLE);
					mTvLoading.setVisibility(View.VISIBLE);
					mTvLoading.setText(R.string.loading_tip);
					mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
				}
				return false;
			}
		});
	}

	
	private class MyHandler extends Handler {

		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_REQUEST_DATA:
				requestActivityList();
				break;
			case EVENT_REQUEST_MORE_DATA:
				requestPrefectureList(true);
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * 处理出现异常情况
	 * @param isMore
	 */
	private void handleError(final boolean isMore) {
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
						// A visible loading view means the first load failed, so failure text is
						// shown there. Otherwise a pull was in progress, and only its spinner is
						// stopped.
						if (mLoadingView.getVisibility() == View.VISIBLE) {
							mProgressView.setVisibility(View.GONE);
							mTvLoading.setText(R.string.data_request_fail_on_screen);
						} else {
							mListView.onRefreshComplete();
						}
				}
			});
	}

	/**
	 * 请求首页活动
	 */
	private void requestActivityList() {
		try {
			isRequesting = true;
			Response<List<ActivityInfo>> response = DataService.getInstance().requestActivityList();
			if (response.success) {
				activityList = response.data;
				// On success the call chains straight into the first page on the same thread, so
				// isRequesting stays true until that page is done.
				requestPrefectureList(false);
			} else {
				isRequesting = false;
				handleError(false);
			}
		} catch (Exception e) {
			isRequesting = false;
			handleError(false);
		}
	}

	private void showToast(int rId) {
		Toast.makeText(getActivity(), rId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理数据
	 * @param list
	 */
	private void handlePrefectureList(final List<PrefectureInfo> list, final boolean isMore) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				// A non-empty page is either appended (pull-up) or replaces the list and refreshes
				// the banner (full load).
				if (list!=null&&!list.isEmpty()) {
					if (isMore) {
						mAdapter.addList(list);
					} else {
						if (activityList!= null && !activityList.isEmpty()) {
							mPagerAdapter.setList(activityList);
						} else {
							// With no activities the banner header is removed from the list.
							mListView.getRefreshableView().removeHeaderView(mHeadView);
						}
						
						// The list adapter is created on the first non-empty page and reused
						// afterwards.
						if (mAdapter == null) {
							mAdapter = new ChoicenessListAdapter(getActivity(), list);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.setList(list);
						}
					}
					// The page advances only when data came back, so after an empty pull-up the
					// same page is asked for again.
					currentPage++;
					mLoadingView.setVisibility(View.GONE);
					mListView.onRefreshComplete();
					mListView.setVisibility(View.VISIBLE);
				} else {
					if (isMore) {
						showToast(R.string.not_more_data);
						mListView.onRefreshComplete();
					} else {
						// An empty first page shows the no-data text in the loading view. Tapping
						// that view starts a new full load.
						mProgressView.setVisibility(View.GONE);
						mTvLoading.setText(R.string.not_data);
						mLoadingView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void requestPrefectureList(boolean isMore) {
		try {
			isRequesting = true;
			Response<List<PrefectureInfo>> response = DataService.getInstance()
					.requestPrefectureInfo(currentPage, DEFAULT_PAGE_SIZE);
			if (response.success) {
				handlePrefectureList(response.data, isMore);
			} else {
				handleError(isMore);
			}
		} catch (Exception e) {
			handleError(isMore);
		} 
		// The flag clears on the worker thread, possibly before the posted UI update has run.
		isRequesting = false;
	}

}
