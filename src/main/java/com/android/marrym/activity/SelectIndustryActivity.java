/*
 * A two-level industry picker. A handler message loads the categories from DataService into the
 * left list. Tapping a category fills the right list with that category's array, and tapping an
 * entry there marks it. OK returns the marked entry as the "select" extra. The loading overlay
 * also works as a retry button after a failed load.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.adapter.IndustryListAdapter;
import com.android.marrym.adapter.SelectIndustryListAdapter;
import com.android.marrym.entity.IndustryInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;

import java.util.List;

public class SelectIndustryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final int EVENT_REQUEST_DATA = 1;

	/**
	 * True while requestIndustry runs, so retry taps on the overlay cannot start a second request.
	 */
	private boolean isRequesting;

	private View mLoadingView;
	private TextView mTvLoading;
	private View mProgressView;

	private IndustryListAdapter mAdapter;
	private SelectIndustryListAdapter mSelectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_industry);
		initHandler();
		initViews();
	}

	private void initViews() {
		setTitle(R.string.industry);

		initLoadingView();

		TextView mTvOk = (TextView) findViewById(R.id.tv_ok);
		mTvOk.setOnClickListener(this);
		
		mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
	}

	private void initLoadingView() {
		mLoadingView = findViewById(R.id.loadinglayout);
		mTvLoading = (TextView) findViewById(R.id.loading_textview);
		mProgressView = findViewById(R.id.loading_progressbar);
		// A retry resets the overlay to its loading state before sending the request again.
		// Returning true consumes every touch so nothing beneath the overlay reacts.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isRequesting && event.getAction() == MotionEvent.ACTION_DOWN) {
					mTvLoading.setText(R.string.loading_tip);
					mProgressView.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_ok:
			// Nothing happens until a category has been tapped and an entry marked; the activity
			// stays open.
			if (mSelectAdapter != null) {
				String item = mSelectAdapter.getSelectItem();
				if (!TextUtils.isEmpty(item)) {
					Bundle bundle = new Bundle();
					bundle.putString("select", item);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * After a failed load the overlay shows a failure message with the spinner hidden, and stays
	 * up as the retry target.
	 */
	private void handleError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvLoading.setText(R.string.data_request_fail_on_screen);
				mProgressView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the lists on the UI thread, because this is called from requestIndustry. It then
	 * swaps the loading overlay for the content.
	 */
	private void handleData(final List<IndustryInfo> list) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListView mRootListView = (ListView) findViewById(R.id.listview);
				mRootListView.setOnItemClickListener(SelectIndustryActivity.this);

				mAdapter = new IndustryListAdapter(SelectIndustryActivity.this, list);
				mRootListView.setAdapter(mAdapter);

				View mContentView = findViewById(R.id.ll_content);
				mLoadingView.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void requestIndustry() {
		isRequesting = true;
		try {
			Response<List<IndustryInfo>> response = DataService.getInstance()
					.getIndustryData();
			if (response.success) {
				handleData(response.data);
			} else {
				handleError();
			}
		} catch (Exception e) {
			handleError();
		}
		// Cleared only after the success or failure UI has been posted, so a retry is possible
		// only once the outcome is known.
		isRequesting = false;
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_DATA:
			requestIndustry();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listview:
			IndustryInfo info = (IndustryInfo) mAdapter.getItem(position);
			// The right-hand adapter is created on the first category tap and reused afterwards,
			// swapping in each category's array.
			if (mSelectAdapter == null) {
				mSelectAdapter = new SelectIndustryListAdapter(this, info.array);
				ListView mItemListView = (ListView) findViewById(R.id.listview_right);

				mItemListView.setAdapter(mSelectAdapter);
				mItemListView.setOnItemClickListener(this);
			} else {
				mSelectAdapter.setArray(info.array);
			}
			mAdapter.setSelect(position);
			break;
		case R.id.listview_right:
			mSelectAdapter.setSelect(position);
			break;
		}
	}
}
