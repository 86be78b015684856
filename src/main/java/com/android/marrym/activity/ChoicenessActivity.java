/*
 * Shows a banner carousel of activities above a paged, pull-to-refresh list of areas; tapping an
 * area opens it in WebActivity. A full load runs requestActivityList and, on success,
 * requestPrefectureList for the current page, while pulling up fetches only the next page. Both
 * requests run as messages on the handler from initHandler and hand their results to the UI thread
 * through runOnUiThread. There handlePrefectureList updates the banners, dots, adapters and
 * loading view. A separate UI handler advances the banner every three seconds until onDestroy.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.adapter.ChoicenessBannerAdapter;
import com.android.marrym.adapter.ChoicenessListAdapter;
import com.android.marrym.entity.ActivityInfo;
import com.android.marrym.entity.PrefectureInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 精选
 */
public class ChoicenessActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Requests a full reload: the banners and then the current page. mUiHandler also uses the
     * value 1 for its timer messages, but it is a separate handler.
     */
    private static final int EVENT_REQUEST_DATA = 1;
    private static final int EVENT_REQUEST_MORE_DATA = 2;

    /**
     * Number of items requested per page.
     */
    private static final int DEFAULT_PAGE_SIZE = 15;
    private PullToRefreshListView mListView;
    private ViewPager mViewPager;

    /**
     * Set while a request runs; pull gestures and taps on the loading view are ignored meanwhile,
     * so requests do not overlap.
     */
    private boolean isRequesting;
    private View mLoadingView;
    private View mProgressView;
    private TextView mTvLoading;

    /**
     * Page number for the next list request. Pull-down resets it to 1 and each non-empty page
     * raises it by one; for example, after page 1 loads, pulling up asks for page 2.
     */
    private int currentPage = 1;

    private ChoicenessBannerAdapter mPagerAdapter;

    private View mHeadView;
    private RadioGroup mRadioGroup;

    /**
     * Banners from the last successful activity request; null until then.
     */
    private List<ActivityInfo> activityList;

    private ChoicenessListAdapter mAdapter;

    /**
     * Keeps the dot row in step with the banner by checking the dot at the page index, which
     * relies on there being one dot per page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            ((RadioButton) mRadioGroup.getChildAt(index)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Auto-advances the banner every 3000 ms and reschedules itself. setDotViews restarts it and
     * onDestroy stops it.
     */
    private Handler mUiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int currentItem = mViewPager.getCurrentItem();
            // With 3 banners the pages go 0, 1, 2, 0. The count is that of the pages shown.
            if (currentItem == mPagerAdapter.getCount() - 1) {
                mViewPager.setCurrentItem(0);
            } else {
                mViewPager.setCurrentItem(currentItem + 1);
            }
            this.sendEmptyMessageDelayed(EVENT_REQUEST_DATA, 3000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_choiceness);
        initViews();
        initHandler();
        mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending banner ticks so the handler does not touch the pager after the screen is
        // gone.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        setTitle(R.string.choiceness);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down for a reload and pull-up for the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The list stays hidden until the first page arrives; the loading view covers the screen
        // until then.
        mListView.setVisibility(View.GONE);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (!isRequesting) {
                    currentPage = 1;
                    mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (!isRequesting) {
                    mHandler.sendEmptyMessage(EVENT_REQUEST_MORE_DATA);
                }
            }
        });
        mListView.setOnItemClickListener(this);

        initViewPager();
        initLoadingView();
    }

    private void initViewPager() {
        // The header holding the banner pager and its dots is built once and added as a
        // non-selectable list header. activityList is still null at this point, so no dots are
        // created yet.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_choiceness_list_head, null);
        mRadioGroup = (RadioGroup) mHeadView.findViewById(R.id.radiogroup);
        setDotViews(activityList == null ? 0 : activityList.size());
        mViewPager = (ViewPager) mHeadView.findViewById(R.id.viewpager);
        mPagerAdapter = new ChoicenessBannerAdapter(this, activityList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mListView.getRefreshableView().addHeaderView(mHeadView, null, false);
    }

    /**
     * Rebuilds one dot per banner, each 8 dp square with a 5 dp margin on both sides, checks the
     * first dot and schedules the first advance 3000 ms later. With count 0 the row is emptied and
     * no timer runs.
     */
    private void setDotViews(int count) {
        mRadioGroup.removeAllViews();
        // A reload starts the banner timer afresh rather than adding a second one.
        mUiHandler.removeCallbacksAndMessages(null);
        if (count != 0) {
            int width = CommonUtils.dip2px(this, 8);
            int margin = CommonUtils.dip2px(this, 5);
            RadioGroup.LayoutParams mParams = new RadioGroup.LayoutParams(width, width);
            mParams.leftMargin = margin;
            mParams.rightMargin = margin;
            for (int i = 0; i < count; i++) {
                RadioButton dot = (RadioButton) LayoutInflater.from(this).inflate(R.layout.layout_radiobutton, null);
                dot.setBackgroundResource(R.drawable.dot_selector);
                mRadioGroup.addView(dot, mParams);
            }
            ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
            mUiHandler.sendEmptyMessageDelayed(EVENT_REQUEST_DATA, 3000);
        }
    }

    private void initLoadingView() {
        mLoadingView = findViewById(R.id.layout_loading);
        mProgressView = findViewById(R.id.loading_progressbar);
        mTvLoading = (TextView) findViewById(R.id.loading_textview);
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the loading view retries the full load; returning false leaves the
                // touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isRequesting) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mTvLoading.setVisibility(View.VISIBLE);
                        mTvLoading.setText(R.string.loading_tip);
                        mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
                    }
                }
                return false;
            }
        });
    }

    /**
     * While the loading view is still up, the failure is shown on it and the view stays tappable
     * for a retry; otherwise only the pull-to-refresh spinner is stopped.
     */
    private void handleError(boolean isMore) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
     * isRequesting is cleared here only on failure; on success requestPrefectureList takes over
     * and clears it when it ends.
     */
    private void requestActivityList() {
        try {
            isRequesting = true;
            Response<List<ActivityInfo>> response = DataService.getInstance().requestActivityList();
            if (response.success) {
                activityList = response.data;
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

    private void showToast(int rId){
        Toast.makeText(this,rId,Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Runs on the UI thread with one page of results. A non-empty first page refreshes the banner
     * (removing the header when there are no banners) and replaces the list; a non-empty later
     * page is appended. An empty later page only toasts that there is no more data, and an empty
     * first page brings back the loading view with a no-data message.
     */
    private void handlePrefectureList(List<PrefectureInfo> list, final boolean isMore) {
        final List<PrefectureInfo> prefectureList = list;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (prefectureList != null && !prefectureList.isEmpty()) {
                    if (isMore) {
                        mAdapter.addList(prefectureList);
                    } else {
                        if (activityList == null || activityList.isEmpty()) {
                            setDotViews(0);
                            mListView.getRefreshableView().removeHeaderView(mHeadView);
                        } else {
                            setDotViews(activityList.size());
                            mPagerAdapter.setList(activityList);
                        }

                        if (mAdapter == null) {
                            mAdapter = new ChoicenessListAdapter(ChoicenessActivity.this, prefectureList);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setList(prefectureList);
                        }
                    }
                    // The page number rises only for non-empty pages, so after an empty pull-up
                    // the next pull-up asks for the same page again.
                    currentPage++;
                    mLoadingView.setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    if (isMore) {
                        showToast(R.string.not_more_data);
                        mListView.onRefreshComplete();
                    } else {
                        mProgressView.setVisibility(View.GONE);
                        mTvLoading.setText(R.string.not_data);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fetches page currentPage of DEFAULT_PAGE_SIZE items; isMore tells the result handler whether
     * to append or replace. isRequesting is cleared as soon as the request returns, which can be
     * before the posted UI update has run.
     */
    private void requestPrefectureList(boolean isMore) {
        try {
            isRequesting = true;
            Response<List<PrefectureInfo>> response = DataService.getInstance().requestPrefectureInfo(currentPage, DEFAULT_PAGE_SIZE);
            if (response.success) {
                handlePrefectureList(response.data, isMore);
            } else {
                handleError(isMore);
            }

        } catch (Exception e) {
            handleError(isMore);
        }
        isRequesting = false;
    }

    /**
     * EVENT_REQUEST_DATA runs the banner request followed by the current page;
     * EVENT_REQUEST_MORE_DATA fetches only the next page.
     */
    @Override
    public void handleMyMessage(Message msg) {
        super.handleMyMessage(msg);
        switch (msg.what) {
            case EVENT_REQUEST_DATA:
                requestActivityList();
                break;
            case EVENT_REQUEST_MORE_DATA:
                requestPrefectureList(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's own header and the banner header come first (the banner one is removed
        // when there are no banners), so adapter item n sits after them.
        int headers = mListView.getRefreshableView().getHeaderViewsCount();
        if (position >= headers){
            UserInfo userInfo = AccountUtils.getUserInfo();
            position = position - headers;
            PrefectureInfo info = (PrefectureInfo) mAdapter.getItem(position);
            Intent intent = new Intent(this, WebActivity.class);
            Bundle bundle = new Bundle();
            // The parameters are joined with "&", so area_url must already carry a query string;
            // for example, "…?id=5" becomes "…?id=5&uid=7&system=android".
            bundle.putString("url",info.area_url+"&uid="+userInfo.id + "&system=android");
            // Prints the page URL to standard output, without the system parameter.
            System.out.println("----------"+info.area_url+"&uid="+userInfo.id);
            intent.putExtras(bundle);
            startActivity(intent);


        }
    }
}
