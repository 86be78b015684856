/*
 * Shows a paged list of topics fetched through DataService, four per page, inside a
 * pull-to-refresh list. Every load goes through mHandler: REQUEST_TOPIC_DATA loads the page held
 * in page and replaces the list, while REQUEST_DOWN_DATA loads it and appends. Pulling down resets
 * page to 1 and reloads, pulling up asks for the next page, and each non-empty result advances
 * page. Results and errors are applied inside runOnUiThread. An empty first load or a failure
 * leaves the loading layout visible, and touching it retries.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.marrym.R;
import com.android.marrym.adapter.TopicListAdapter;
import com.android.marrym.entity.GetTopic;
import com.android.marrym.entity.ListResponse;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserTopicActivity extends BaseActivity implements  AdapterView.OnItemClickListener {
    /**
     * Message codes read by handleMyMessage; the two differ only in whether the fetched page
     * replaces or extends the list.
     */
    private static final int REQUEST_TOPIC_DATA = 1;
    private static final int REQUEST_DOWN_DATA = 2;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_send)
    TextView tvSend;
    //刷新加载
    @Bind(R.id.listview)
    PullToRefreshListView listview;
    /**
     * Next page number to request, starting at 1; it only advances after a non-empty result, so a
     * failed or empty load asks for the same page again.
     */
    private int page = 1;
    private int pageSize = 4;
    /**
     * True while requestTopic runs; the pull and touch handlers send no new request while it is
     * set.
     */
    private boolean isRequesting;
    private TopicListAdapter adapter;
    private List<GetTopic> list;
    private View mLoadingView;
    private View mProgressView;
    private TextView mTvLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_topic);
        ButterKnife.bind(this);
        initHandler();
        // Queues the first load; the same REQUEST_TOPIC_DATA path serves later pull-down refreshes
        // and retries.
        mHandler.sendEmptyMessage(REQUEST_TOPIC_DATA);
        initEvent();
    }

    private void initEvent() {
        tvTitle.setText("往期活动");
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {//下拉刷新
                // A reload is only requested when none is running, but the refresh indicator is
                // closed after one second either way, so it is dismissed even when no request is
                // sent.
                if (!isRequesting) {
                    page = 1;
                    mHandler.sendEmptyMessage(REQUEST_TOPIC_DATA);
                }
                listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {//上拉加载
                // page is left as is because it already holds the number after the last page
                // loaded, so this fetches the following page.
                if (!isRequesting) {
                    mHandler.sendEmptyMessage(REQUEST_DOWN_DATA);
                }
                listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        listview.setOnItemClickListener(this);
        initLoadingView();
    }

    @Override
    public void handleMyMessage(Message msg) {
        // Unknown message codes are ignored.
        switch (msg.what){
            case REQUEST_TOPIC_DATA:
                requestTopic(false);
                break;
            case REQUEST_DOWN_DATA:
                requestTopic(true);
                break;
        }
    }

    /**
     * Makes the DataService call on the thread that delivers the message, then hands the outcome
     * to handleTopicList or handleError, which both switch to the UI thread. isRequesting is
     * cleared on success, failure and exception alike, but the progress dialog is only dismissed
     * in the first two cases.
     */
    private void requestTopic(boolean isMore) {
        try {
            isRequesting = true;
            Response<ListResponse<GetTopic>> response = DataService.getInstance().getTopic(page, pageSize);
            if (response.success) {
                handleTopicList(response.data.info, isMore);
                isRequesting = false;
                CommonUtils.dismissProgressDialog(this);
            } else {
                isRequesting = false;
                CommonUtils.dismissProgressDialog(this);
                handleError(isMore);
            }
        } catch (Exception e){
            isRequesting = false;
            handleError(isMore);
            e.printStackTrace();
        }
    }
    private void handleTopicList(final List<GetTopic> list , final boolean isMore){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list means there is nothing more when appending, or no data at
                // all on a first load.
                if (list != null && !list.isEmpty()) {
                    if(isMore){
                        adapter.addList(list);
                    } else {
                        // The adapter is created on the first non-empty load; later reloads
                        // replace its list instead of attaching a new adapter.
                        if (adapter == null) {
                            adapter = new TopicListAdapter(UserTopicActivity.this, list);
                            listview.setAdapter(adapter);
                        } else {
                            adapter.setList(list);
                        }
                    }
                    // With pageSize = 4, a full first page of 4 items moves page from 1 to 2 for the
                    // next request.
                    page++;
                    mLoadingView.setVisibility(View.GONE);
                    listview.onRefreshComplete();
                    System.out.println("已调用");
                    listview.setVisibility(View.VISIBLE);
                } else {
                    if (isMore) {
                        showToast(R.string.not_more_data);
                        listview.onRefreshComplete();
                    } else {
                        mProgressView.setVisibility(View.GONE);
                        mTvLoading.setText(R.string.not_data);
                        mLoadingView.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    private void initLoadingView(){
        mLoadingView = findViewById(R.id.layout_loading);
        mProgressView = findViewById(R.id.loading_progressbar);
        mTvLoading =  (TextView) findViewById(R.id.loading_textview);
        // Touching the loading layout retries the first page and shows the spinner and loading
        // text again; returning false leaves the touch unconsumed.
        mLoadingView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(!isRequesting){
                        mProgressView.setVisibility(View.VISIBLE);
                        mTvLoading.setVisibility(View.VISIBLE);
                        mTvLoading.setText(R.string.loading_tip);
                        mHandler.sendEmptyMessage(REQUEST_TOPIC_DATA);
                    }
                }
                return false;
            }
        });
    }
    private void handleError(final boolean isMore) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the loading layout is showing, the failure is reported there with the spinner
                // hidden; otherwise only the pull indicator is closed and the list keeps its
                // current items.
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mProgressView.setVisibility(View.GONE);
                    mTvLoading.setText(R.string.data_request_fail_on_screen);
                } else
                    listview.onRefreshComplete();
            }
        });
    }

    private void showToast(int rId){
        Toast.makeText(UserTopicActivity.this , rId , Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler != null) {
            // Drops queued messages so that no load starts after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
