/*
 * Shows a paged list of visit records, with pull-to-refresh at both ends. Refresh, load-more and
 * retry all post a message to mHandler, and handleMyMessage turns each one into a call to
 * requestVisitRecordList. That call fetches one page with currentPage, DEFAULT_PAGE_SIZE and the
 * server-issued `time`, then passes the result to handleListData or handleError. Those two update
 * the views through runOnUiThread. isRequesting stops a second request from starting while one is
 * running. Tapping a row opens LookUserDetailActivity for that user, which can be gated by ID
 * verification and VIP status.
 */
package com.android.marrym.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.adapter.HeartbeatListAdapter;
import com.android.marrym.dialog.CommonDialog2;
import com.android.marrym.entity.HeartbeatInfo;
import com.android.marrym.entity.ListResponse;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.MarryUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class VisitRecordActivity  extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Asks for a fresh first page; handled as requestVisitRecordList(false).
	 */
	private static final int EVENT_REQUEST_DATA = 1;
	/**
	 * Asks for the next page, to be appended; handled as requestVisitRecordList(true).
	 */
	private static final int EVENT_REQUEST_MORE_DATA = 2;
	
	private static final int DEFAULT_PAGE_SIZE = 10; // 默认分页
	
	/**
	 * 1-based number of the next page to ask for. It goes up only after a non-empty page arrives.
	 */
	private int currentPage;
	/**
	 * Value sent with every request and replaced by response.data.time after each successful one.
	 * It starts at 0, and a pull-down refresh does not reset it.
	 */
	private long time;
	
	private PullToRefreshListView mListView;
	private HeartbeatListAdapter mAdapter;
	private View mLoadingView;
	private TextView mTvLoading;
	private View mProgressView;
	private CommonDialog2 mOpenVipDialog;
    private Dialog mPermissionDialog;
	/**
	 * Set for the length of requestVisitRecordList. Pull gestures and the retry tap do nothing
	 * while it is true.
	 */
	private boolean isRequesting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_record);

		// Set before initViews, because initViews already sends the first request.
		currentPage = 1;

		// mHandler must exist before initViews posts to it.
		initHandler();
		initViews();
	}

	private void initViews() {
		setTitle(R.string.recent_visit);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Stays hidden until the first non-empty page arrives; until then the loading layout is
		// shown.
		mListView.setVisibility(View.GONE);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
				if(!isRequesting){
					// A pull-down starts again from page 1; the adapter's list is replaced, not
					// appended to.
					currentPage = 1;
					mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isRequesting){
					mHandler.sendEmptyMessage(EVENT_REQUEST_MORE_DATA);
				}
			}
		});
		mListView.setOnItemClickListener(this);
		initLoadingView();
		mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
	}
	
	private void initLoadingView() {
		mLoadingView = findViewById(R.id.loadinglayout);
		mTvLoading = (TextView) findViewById(R.id.loading_textview);
		mProgressView = findViewById(R.id.loading_progressbar);
		// The loading layout doubles as a retry button after an error or an empty result. A press
		// puts back the loading text and spinner and requests page 1 again.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if ((!isRequesting) && (motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
					mTvLoading.setText(R.string.loading_tip);
					mTvLoading.setTextColor(getResources().getColor(R.color.black));
					mProgressView.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
				}
				// Returns true so that every touch on the loading layout is consumed, not only the
				// press that triggers a retry.
				return true;
			}
		});
	}
	
	private void showToast(int rId) {
		Toast.makeText(VisitRecordActivity.this, rId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Four cases: empty load-more shows a toast; empty refresh shows the empty-visits tip in the
	 * loading layout; a non-empty refresh builds or replaces the adapter and shows the list; a
	 * non-empty load-more appends. Example: page 2 returns 10 items, so they are appended and
	 * currentPage becomes 3.
	 */
	private void handleListData(final boolean isMore, final List<HeartbeatInfo> list) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (list == null || list.isEmpty()) {
					if (isMore) {
						showToast(R.string.not_data);
					} else {
						mListView.setVisibility(View.GONE);
						mTvLoading.setText(R.string.not_visit_data_tip);
						mTvLoading.setTextColor(getResources().getColor(R.color.gray_text_color));
						mProgressView.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
					}
				} else {
					if (isMore) {
						mAdapter.addList(list);
					} else {
                        // The adapter is created on the first non-empty refresh; a load-more only
                        // runs from the visible list, so the adapter already exists by then.
                        if (null == mAdapter) {
                            mAdapter = new HeartbeatListAdapter(VisitRecordActivity.this, list,
                                    3);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setList(list);
                        }
						mLoadingView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					currentPage++;
				}
				// Runs in every case, so the pull-to-refresh indicator always stops.
				mListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * If the list is already showing, only the refresh indicator is stopped. Otherwise the loading
	 * layout shows the failure text, and tapping it retries.
	 */
	private void handleError(final boolean isMore) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mListView.getVisibility() == View.VISIBLE) {
					mListView.onRefreshComplete();
				} else {
					mTvLoading.setText(R.string.data_request_fail_on_screen);
					mProgressView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Any exception, including a null response or null data, is caught and sent to handleError, so
	 * isRequesting is always cleared at the end.
	 */
	private void requestVisitRecordList(boolean isMore){
		isRequesting = true;
		try {
			Response<ListResponse<HeartbeatInfo>> response = 
				DataService.getInstance().getVisitRecordList(currentPage, DEFAULT_PAGE_SIZE, time);
			if (response.success) {
				// The returned time is stored before the page is handled, so the next request
				// sends it.
				time = response.data.time;
				handleListData(isMore, response.data.info);
			} else {
				handleError(isMore);
			}
		} catch (Exception e) {
			handleError(isMore);
		}
		isRequesting = false;
	}
	
	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_DATA:
			requestVisitRecordList(false);
			break;
		case EVENT_REQUEST_MORE_DATA: 
			requestVisitRecordList(true);
			break;
		}
	}

    /**
     * 弹出开通VIP提示
     */
    private void showOpenVipDialog() {
        if (mOpenVipDialog == null) {
            mOpenVipDialog = new CommonDialog2(VisitRecordActivity.this);
            mOpenVipDialog.setMessage1(R.string.vip_permission_tip1);
            mOpenVipDialog.setMessage2(R.string.vip_permission_tip2);
            mOpenVipDialog.setOnMessageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VisitRecordActivity.this, MECLUBActivity.class);
                    startActivity(intent);
                    mOpenVipDialog.dismiss();
                }
            });
        }

        if (!isFinishing() && !mOpenVipDialog.isShowing()) {
            mOpenVipDialog.show();
        }
    }

    /**
     * 检查权限
     * @return true : 权限检查通过 ; false : 权限检查不通过
     */
    private boolean checkPermission() {
        // An empty value for this permission key means no restriction, so the check passes.
        String action = AccountUtils.getPermissionValue("F00010");

        boolean b = false;
        if(!TextUtils.isEmpty(action)) {
            if(!AccountUtils.isIdAuth()) {
                if(mPermissionDialog == null) {
                    // The dialog is built once, with the action value from the first failed check;
                    // later action values are not used.
                    mPermissionDialog = MarryUtils.createPermissionDialog(VisitRecordActivity.this, action);
                }

                if (!isFinishing()  && !mPermissionDialog.isShowing()) {
                    mPermissionDialog.show();
                }
            } else if(!AccountUtils.isVip()) {
                showOpenVipDialog();
            } else {
                b = true;
            }
        } else {
            b = true;
        }

        return b;
    }

    /**
     * Fails the check with a dialog when the user lacks ID verification; otherwise fails with the
     * VIP dialog when the user is not VIP.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the list's header takes position 0
        i--;
        // After the header adjustment, only indices above 0 are checked. Example: tapping the
        // first record gives position 1, so i becomes 0 and the record opens without a permission
        // check; the second record gives i = 1 and is checked.
        if(i > 0) {
            if(!checkPermission()) {
                return;
            }
        }

		HeartbeatInfo heartbeatedRecord = (HeartbeatInfo) mAdapter.getItem(i);
		Intent intent = new Intent(VisitRecordActivity.this,
				LookUserDetailActivity.class);

		Bundle bundle = new Bundle();
		// The detail screen receives only the visitor's uid, under the key "uid".
		bundle.putInt("uid", heartbeatedRecord.uid);
		intent.putExtras(bundle);

		startActivity(intent);
    }

}
