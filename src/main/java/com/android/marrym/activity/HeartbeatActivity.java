/*
 * Shows two swipeable pages of heartbeat records, "myheart" at page 0 and "heartme" at page 1, and
 * loads each one page at a time through DataService. Pull gestures, page selection and taps on the
 * loading layout all send message codes through mHandler, and handleMyMessage turns them into
 * requests. Results come back to the views through runOnUiThread. The per-tab arrays currentPages,
 * requestingArr and mAdapters use the page index as their slot. onCreate must read isConcern
 * before it builds the views, and must set up the handler before the first message is sent.
 */
package com.android.marrym.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.MarryUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HeartbeatActivity extends BaseActivity implements HeartbeatListAdapter.OnCancelHeartbeatListener, AdapterView.OnItemClickListener {
    /**
     * Message codes dispatched by handleMyMessage; the _MORE variants append the next page instead
     * of replacing the list.
     */
    private static final int EVENT_CONCERN = 1;
    private static final int EVENT_HEARTBEAT = 2;
    private static final int EVENT_CONCERN_MORE = 3;
    private static final int EVENT_HEARTBEAT_MORE = 4;
    private static final int EVENT_CANCEL_HEARTBEAT = 5;
    /**
     * Each index is both a ViewPager position and a slot in the per-tab arrays. The adapter
     * receives index + 1 as its third argument, so concern is 1 and heartbeat is 2.
     */
    private static final int INDEX_CONCERN = 0;
    private static final int INDEX_HEARTBEAT = 1;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private List<View> viewList;
    /**
     * Next page number to request for each tab. It is reset to 1 on refresh and incremented only
     * after a non-empty page arrives, e.g. after the first 10 items it becomes 2, so pull-up asks
     * for page 2.
     */
    private int[] currentPages = new int[2];
    /**
     * True while requestHeartbeatList runs for that tab; the pull handlers send nothing while it
     * is set.
     */
    private boolean[] requestingArr = new boolean[2];
    /**
     * Stays null for a tab until its first non-empty page; created once and then refilled with
     * setList.
     */
    private HeartbeatListAdapter[] mAdapters = new HeartbeatListAdapter[2];
    /**
     * Defaults to true when the intent carries no extras; picks both the initial tab and the first
     * request.
     */
    private boolean isConcern = true;
    private Dialog mPermissionDialog;
    private CommonDialog2 mOpenVipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews and init, which both read isConcern; initHandler must
        // precede init, which sends the first message.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartbeat);
        initData();
        initViews();
        initHandler();
        init();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean yields false when the key is absent, so extras without this key open the
            // heartbeat tab.
            isConcern = bundle.getBoolean("isConcern");
        }
    }

    private void initViews() {
        setTitle(R.string.concern);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_concern:
                    mViewPager.setCurrentItem(INDEX_CONCERN);
                    break;
                case R.id.rb_heartbeat:
                    mViewPager.setCurrentItem(INDEX_HEARTBEAT);
                    break;
                }
            }
        });
        initListViews();
        mViewPager.setAdapter(mAdapter);
        if (isConcern) {
            mViewPager.setCurrentItem(INDEX_CONCERN);
        } else {
            // Checking the button fires the change listener, which also moves the pager; the
            // explicit call below sets the same page.
            mRadioGroup.check(R.id.rb_heartbeat);
            mViewPager.setCurrentItem(INDEX_HEARTBEAT);
        }
        // The listener is added after the initial page is set, so that selection does not call
        // loadData; init sends the first request instead.
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private void initListViews() {
        viewList = new ArrayList<View>(2);
        // Builds both pages from the same layout; index is copied into a final local so the
        // anonymous listeners can capture it.
        for (int i = 0; i < 2; i++) {
            final int index = i;
            View mView = LayoutInflater.from(this).inflate(R.layout.layout_listview, null);
            PullToRefreshListView mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
            // BOTH enables pull-down refresh and pull-up load-more. The list stays hidden until
            // data arrives, and the loading layout shows the status meanwhile.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.setVisibility(View.GONE);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!requestingArr[index]) {
                        // Pull-down restarts from page 1 and requests a replacement list.
                        currentPages[index] = 1;
                        if (index == INDEX_CONCERN) {
                            mHandler.sendEmptyMessage(EVENT_CONCERN);
                        } else {
                            mHandler.sendEmptyMessage(EVENT_HEARTBEAT);
                        }
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-up leaves the counter alone, because currentPages already holds the
                    // next page number.
                    if (!requestingArr[index]) {
                        if (index == INDEX_CONCERN) {
                            mHandler.sendEmptyMessage(EVENT_CONCERN_MORE);
                        } else {
                            mHandler.sendEmptyMessage(EVENT_HEARTBEAT_MORE);
                        }
                    }
                }
            });
            // One listener serves both lists; onItemClick tells them apart by the pager's current
            // item.
            mListView.setOnItemClickListener(this);
            initLoadingView(index, mView);
            viewList.add(mView);
        }
    }

    private void initLoadingView(final int index, View mView) {
        final View mLoadingView = mView.findViewById(R.id.loadinglayout);
        final TextView mTvLoading = (TextView) mView.findViewById(R.id.loading_textview);
        final View mProgressView = mView.findViewById(R.id.loading_progressbar);
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN triggers a retry from page 1; returning true consumes the whole
                // gesture, so one touch sends one request.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTvLoading.setText(R.string.loading_tip);
                    mTvLoading.setTextColor(getResources().getColor(R.color.black));
                    mProgressView.setVisibility(View.VISIBLE);
                    currentPages[index] = 1;
                    if (index == INDEX_CONCERN) {
                        mHandler.sendEmptyMessage(EVENT_CONCERN);
                    } else {
                        mHandler.sendEmptyMessage(EVENT_HEARTBEAT);
                    }
                }
                return true;
            }
        });
    }

    private void showToast(int rId) {
        Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
    }

    private void init() {
        for (int i = 0; i < currentPages.length; i++) {
            currentPages[i] = 1;
        }
        if (isConcern) {
            mHandler.sendEmptyMessage(EVENT_CONCERN);
        } else {
            mHandler.sendEmptyMessage(EVENT_HEARTBEAT);
        }
    }

    /**
     * Applies a page on the UI thread. A non-empty page replaces or appends the rows, an empty
     * load-more only shows a toast, and an empty first page shows the tab's empty tip.
     */
    private void handleListData(final int index, final boolean isMore, final List<HeartbeatInfo> list) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View mView = viewList.get(index);
                PullToRefreshListView mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
                View mLoadingView = mView.findViewById(R.id.loadinglayout);
                TextView mTvLoading = (TextView) mView.findViewById(R.id.loading_textview);
                View mProgressView = mView.findViewById(R.id.loading_progressbar);
                if (list != null && !list.isEmpty()) {
                    if (isMore) {
                        // Appending uses the adapter created by an earlier first-page load;
                        // pull-up is only reachable once the list is visible, which happens when
                        // that adapter is set.
                        mAdapters[index].addList(list);
                    } else {
                        if (mAdapters[index] == null) {
                            mAdapters[index] = new HeartbeatListAdapter(HeartbeatActivity.this, list, index + 1);
                            if (index == INDEX_CONCERN) {
                                // Only the concern tab's rows can cancel a heartbeat.
                                mAdapters[index].setOnCancelHeartbeatListener(HeartbeatActivity.this);
                            }
                            mListView.setAdapter(mAdapters[index]);
                        } else {
                            mAdapters[index].setList(list);
                        }
                        mLoadingView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    // The counter advances only when rows arrived, so an empty or failed page is
                    // requested again on the next pull-up.
                    currentPages[index]++;
                } else if (isMore) {
                    showToast(R.string.not_data);
                } else {
                    // The empty state reuses the loading layout: gray text and no spinner. A tap
                    // on it retries through the touch listener.
                    mListView.setVisibility(View.GONE);
                    mTvLoading.setTextColor(getResources().getColor(R.color.gray_text_color));
                    if (index == INDEX_CONCERN) {
                        mTvLoading.setText(R.string.not_concern_data_tip);
                    } else {
                        mTvLoading.setText(R.string.not_heartbeat_data_tip);
                    }
                    mProgressView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                // Called on every branch so the pull indicator always stops.
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * When the list is visible, the rows already shown stay and only the refresh indicator stops.
     * Otherwise the loading text becomes the failure message and the spinner hides, leaving the
     * layout tappable for a retry.
     */
    private void handleError(final int index, final boolean isMore) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View mView = viewList.get(index);
                PullToRefreshListView mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.onRefreshComplete();
                } else {
                    TextView mTvLoading = (TextView) mView.findViewById(R.id.loading_textview);
                    View mProgressView = mView.findViewById(R.id.loading_progressbar);
                    mTvLoading.setText(R.string.data_request_fail_on_screen);
                    mProgressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reports the result of a cancel and dismisses the progress dialog opened in
     * onCancelHeartbeat; every cancel outcome passes through here.
     */
    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(HeartbeatActivity.this, rId, Toast.LENGTH_SHORT).show();
                CommonUtils.dismissProgressDialog(HeartbeatActivity.this);
            }
        });
    }

    /**
     * Runs the request synchronously with the tab's flag raised. It reads the page number from
     * currentPages at call time, and both an unsuccessful response and any thrown Exception end in
     * handleError.
     */
    private void requestHeartbeatList(int index, String type, boolean isMore) {
        requestingArr[index] = true;
        try {
            Response<ListResponse<HeartbeatInfo>> response = DataService.getInstance().getHeartbeatList(type,
                    currentPages[index], DEFAULT_PAGE_SIZE);
            if (response.success) {
                // A null or empty info list is treated as no data by handleListData. A null data
                // field throws inside the try, so it is reported as an error.
                handleListData(index, isMore, response.data.info);
            } else {
                handleError(index, isMore);
            }
        } catch (Exception e) {
            handleError(index, isMore);
        }
        // Cleared after the UI work has been posted; any Exception is caught above, so this line
        // is reached on every path through the try.
        requestingArr[index] = false;
    }

    /**
     * Runs when a page is selected. It requests data only if the tab's list is hidden, meaning the
     * tab is still loading, empty or failed, so a tab already showing rows keeps them. Unlike the
     * touch handler, it does not reset the page counter.
     */
    private void loadData(int index) {
        View mView = viewList.get(index);
        PullToRefreshListView mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
        if (mListView.getVisibility() == View.GONE) {
            TextView mTvLoading = (TextView) mView.findViewById(R.id.loading_textview);
            View mProgressView = mView.findViewById(R.id.loading_progressbar);
            mTvLoading.setText(R.string.loading_tip);
            mProgressView.setVisibility(View.VISIBLE);
            if (index == INDEX_CONCERN) {
                mHandler.sendEmptyMessage(EVENT_CONCERN);
            } else {
                mHandler.sendEmptyMessage(EVENT_HEARTBEAT);
            }
        }
    }

    /**
     * Removes the cancelled row by id. When that empties the concern list, it shows the same empty
     * state as an empty first page.
     */
    private void handleCancelHeartbeat(final long id) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapters[INDEX_CONCERN].removeItem(id);
                if (mAdapters[INDEX_CONCERN].getCount() == 0) {
                    View mView = viewList.get(INDEX_CONCERN);
                    PullToRefreshListView mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
                    mListView.setVisibility(View.GONE);
                    View mLoadingView = mView.findViewById(R.id.loadinglayout);
                    TextView mTvLoading = (TextView) mView.findViewById(R.id.loading_textview);
                    View mProgressView = mView.findViewById(R.id.loading_progressbar);
                    mTvLoading.setTextColor(getResources().getColor(R.color.gray_text_color));
                    mTvLoading.setText(R.string.not_concern_data_tip);
                    mProgressView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void cancelHeartbeat(long id) {
        try {
            // The action string "cancel" is passed as-is. On success the tip is posted before the
            // removal, so both run on the UI thread in that order.
            Response response = DataService.getInstance().setHeartbeat(id, "cancel");
            if (response.success) {
                handleTip(R.string.cancel_concern_success_tip);
                handleCancelHeartbeat(id);
            } else {
                handleTip(R.string.cancel_concern_fail_tip);
            }
        } catch (Exception e) {
            handleTip(R.string.cancel_concern_fail_tip);
        }
    }

    @Override
    public void handleMyMessage(Message msg) {
        switch (msg.what) {
        case EVENT_CONCERN:
            // The concern tab always requests type "myheart" and the heartbeat tab "heartme"; the
            // isMore flag separates refresh from load-more.
            requestHeartbeatList(INDEX_CONCERN, "myheart", false);
            break;
        case EVENT_HEARTBEAT:
            requestHeartbeatList(INDEX_HEARTBEAT, "heartme", false);
            break;
        case EVENT_CONCERN_MORE:
            requestHeartbeatList(INDEX_CONCERN, "myheart", true);
            break;
        case EVENT_HEARTBEAT_MORE:
            requestHeartbeatList(INDEX_HEARTBEAT, "heartme", true);
            break;
        case EVENT_CANCEL_HEARTBEAT:
            // The id arrives boxed as a Long from onCancelHeartbeat and is unboxed here.
            long id = (Long) msg.obj;
            cancelHeartbeat(id);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCancelHeartbeat(long id) {
        // The progress dialog opens before the request is queued and is closed by handleTip
        // whatever the outcome.
        CommonUtils.showProgressDialog(this);
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_CANCEL_HEARTBEAT;
        msg.obj = id;
        mHandler.sendMessage(msg);
    }

    /**
     * Pages are pre-inflated views reused for each position, so the view itself serves as the page
     * key and isViewFromObject compares identity.
     */
    private PagerAdapter mAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return viewList == null ? 0 : viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the radio group in step with swipes and lazily loads a tab the first time it
            // is shown.
            if (position == INDEX_CONCERN) {
                mRadioGroup.check(R.id.rb_concern);
                loadData(INDEX_CONCERN);
            } else {
                mRadioGroup.check(R.id.rb_heartbeat);
                loadData(INDEX_HEARTBEAT);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * ID authentication is checked first, then VIP status; if both hold, no dialog appears. The
     * permission dialog is built once, with the value from its first call, and reused afterwards.
     */
    private void showPermissionDialog(String value) {
        if (!AccountUtils.isIdAuth()) {
            if (mPermissionDialog == null) {
                mPermissionDialog = MarryUtils.createPermissionDialog(this, value);
            }
            if (!isFinishing() && !mPermissionDialog.isShowing()) {
                mPermissionDialog.show();
            }
        } else if (!AccountUtils.isVip()) {
            showOpenVipDialog();
        }
    }

    /**
     * Built on first use; tapping its message opens MECLUBActivity and dismisses the dialog.
     */
    private void showOpenVipDialog() {
        if (mOpenVipDialog == null) {
            mOpenVipDialog = new CommonDialog2(this);
            mOpenVipDialog.setMessage1(R.string.vip_permission_tip1);
            mOpenVipDialog.setMessage2(R.string.vip_permission_tip2);
            mOpenVipDialog.setOnMessageClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HeartbeatActivity.this, MECLUBActivity.class);
                    startActivity(intent);
                    mOpenVipDialog.dismiss();
                }
            });
        }
        if (!isFinishing() && !mOpenVipDialog.isShowing()) {
            mOpenVipDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LookUserDetailActivity.class);
        if (mViewPager.getCurrentItem() == INDEX_CONCERN) {
            // position - 1 skips the header row the pull-to-refresh list places before the items,
            // e.g. a click at position 1 reads adapter item 0.
            HeartbeatInfo info = (HeartbeatInfo) mAdapters[INDEX_CONCERN].getItem(position - 1);
            Bundle bundle = new Bundle();
            bundle.putInt("uid", info.uid);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            HeartbeatInfo info = (HeartbeatInfo) mAdapters[INDEX_HEARTBEAT].getItem(position - 1);
            // On the heartbeat tab, a non-empty permission value for this key blocks the detail
            // page and shows the permission or VIP dialog instead; an empty value opens the user's
            // details.
            String value = AccountUtils.getPermissionValue("F00009");
            if (!TextUtils.isEmpty(value)) {
                showPermissionDialog(value);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", info.uid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
}
