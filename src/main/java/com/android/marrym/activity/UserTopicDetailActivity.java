/*
 * Shows one topic, chosen by the t_id intent extra, as a header with the topic's image and name
 * above a paged list of its posts, ten per request. onCreate wires the views and listeners first,
 * then starts the handler and queues REQUEST_DATA. Both message codes run requestData, which
 * fetches page pag, fills the header from the first topicinfo entry and passes the posts to
 * setDataTopic; pag advances after each non-empty page. Pulling down resets pag to 1 and reloads,
 * and scrolling to the bottom requests the next page.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.adapter.TopicDetailAdapter;
import com.android.marrym.dialog.RefreshTipDialog;
import com.android.marrym.entity.GetTopicList;
import com.android.marrym.entity.Info;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.Topicinfo;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.commen.HiddenKeyBookLayout;
import com.android.marrym.meet.commen.InputContentView;
import com.android.marrym.meet.commen.RefrashListCallBack;
import com.android.marrym.meet.view.EditMomentActivity;
import com.android.marrym.protocol.DataService;
import com.android.marrym.views.RefreshableView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UserTopicDetailActivity extends BaseActivity  implements RefrashListCallBack{

	/**
	 * Both codes lead to the same requestData call, so the page fetched depends only on pag.
	 */
	private static final int REQUEST_DATA = 1;
	private static final int TOP_REQUEST_DATA = 2;
	private RefreshableView refreshableView;
	private ListView listview;
	private List<Topicinfo> dataHead;
	private TopicDetailAdapter adapter;
	private String t_id;
	private boolean isRequesting;
	private boolean isNeedRefresh = true;
	private boolean isDataover;
	/**
	 * pag is the next page to fetch and num is the page size; a pull-down refresh puts them back
	 * to 1 and 10.
	 */
	private int pag = 1;
	private int num = 10;
	private RelativeLayout xyqCommentsLayout;
	private HiddenKeyBookLayout hkbL;
	private InputContentView inputContentView;
	View footView,headView;
	private SimpleDraweeView topic_image;
	private SimpleDraweeView topicDetailImage;
	private TextView topicName;
	private boolean refresh = false;
	private RefreshTipDialog mRefreshDialog;
	private TextView send;
	private LinearLayout addTopicLayout,canyu_topic;
	private ImageView back,ivBack;
	private TextView tvTitle;
	private TextView tvSend;
	/**
	 * Name and id of the topic from the last response that had topicinfo; they are sent to
	 * EditMomentActivity when joining and stay null until such data arrives.
	 */
	private String topic_id;
	private String t_name;
	RelativeLayout tieleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_topic_detail2);
		initEvent();
		initHandler();
		mHandler.sendEmptyMessage(REQUEST_DATA);
	}

	private void initEvent() {
		Intent intent = getIntent();
		if(intent.getStringExtra("t_id") != null) {
			t_id = intent.getStringExtra("t_id");
		}
		refreshableView = (RefreshableView) findViewById(R.id.reading_layout);
		listview = (ListView) findViewById(R.id.comments_layout);
		inputContentView = (InputContentView) findViewById(R.id.inputContentView);
		xyqCommentsLayout = (RelativeLayout) findViewById(R.id.xyq_comments_layout);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the topic list screen and finishes this one, so leaving that screen does
				// not come back here.
				startActivity(new Intent(UserTopicDetailActivity.this, UserTopicActivity.class));
				finish();
			}
		});
		topic_image = (SimpleDraweeView) findViewById(R.id.topic_image);
		hkbL = (HiddenKeyBookLayout) findViewById(R.id.hkbL);
		// The header and footer are inflated without a parent and added to the list. The header
		// has its own back and send buttons, which behave like the ones in the layout.
		headView = getLayoutInflater().inflate(R.layout.head_topic, null);
		headView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headView.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserTopicDetailActivity.this, UserTopicActivity.class));
				finish();
			}
		});
		topicDetailImage = (SimpleDraweeView) headView.findViewById(R.id.topic_detail_image);
		topicName = (TextView)headView.findViewById(R.id.topic_name);
		footView = getLayoutInflater().inflate(R.layout.topic_detail_foot, null);
		addTopicLayout = (LinearLayout) footView.findViewById(R.id.add_topic_Layout);
		canyu_topic = (LinearLayout) findViewById(R.id.canyu_topic);
		listview.addHeaderView(headView);
		listview.addFooterView(footView);
		inputContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Calls closeViewNoCloseInput only when both bottoms are nonzero and the bottom
				// grew by more than a third of the display height. On a 1920-pixel display the
				// limit is 640, so a move from 1000 to 1800 triggers it, while a move from 1000 to
				// 1500 does not.
				if( (oldBottom == 0 || bottom == 0|| ((oldBottom - bottom) <= getWindowManager().getDefaultDisplay().getHeight()/3)) )
					if (((oldBottom != 0) && (bottom != 0) && (bottom - oldBottom) > getWindowManager().getDefaultDisplay().getHeight()/3)) {
						inputContentView.closeViewNoCloseInput();
					}
			}
		});
		
		canyu_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserTopicDetailActivity.this, EditMomentActivity.class);
				// into_type is a static field, so it is set on the class before the screen starts
				// instead of being passed in the intent.
				EditMomentActivity.into_type = 2;
				intent.putExtra("t_name", t_name);
				intent.putExtra("t_id", topic_id);
				startActivity(intent);
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}	

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Only acts when the last adapter item is visible; lastItemIndex turns that item
				// into a child index (first 5, visible 4, total 9 gives child 3). The next page is
				// requested when that child's bottom meets the list's bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					/** 获取最后一个条目的索引 */
					int lastItemIndex = totalItemCount - firstVisibleItem - 1;
					/** 获取最后一个条目的view */
					View lastVisibleItemView = listview.getChildAt(lastItemIndex);
					if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == view.getHeight()) {
						/** 滚动到最后一行 */
						System.out.println("上拉方法");
						mHandler.sendEmptyMessage(TOP_REQUEST_DATA);
					}
				}
			}
		});
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// Resets paging so that the reload replaces the list, then waits three seconds
					// on this thread before closing the refresh header.
					pag = 1;
			    	num = 10;
			    	isDataover = false;
					mHandler.sendEmptyMessage(REQUEST_DATA);
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);
	}
	private void showRefreshDialog(){
		if(mRefreshDialog == null)
			mRefreshDialog = new RefreshTipDialog(this);
		if(!isFinishing() && !mRefreshDialog.isShowing())
			mRefreshDialog.show();
	}
	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			requestData();
			break;
		case TOP_REQUEST_DATA:
			requestData();
			break;
		}
		// Passes every message on to BaseActivity after handling it here.
		super.handleMyMessage(msg);
	}

	private void requestData() {
		// isRequesting brackets the call and is cleared whether it succeeds, fails or throws;
		// exceptions are only printed, leaving the screen as it was.
		isRequesting = true;
		try {
			final Response<GetTopicList> response = DataService.getInstance().getTopicList(t_id, pag, num, String.valueOf(System.currentTimeMillis()));
			if(response.success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The header is only updated when topicinfo has entries, and only its
						// first entry is used.
						if(response.data.topicinfo != null && !response.data.topicinfo.isEmpty()) {
							topicDetailImage.setImageURI(response.data.topicinfo.get(0).t_spics);
							topic_image.setImageURI(response.data.topicinfo.get(0).t_spics);
							topicName.setText("#"+response.data.topicinfo.get(0).t_name+"#");
							
							t_name = response.data.topicinfo.get(0).t_name;
							topic_id = response.data.topicinfo.get(0).t_id;
						}
						// Posts are passed on even when topicinfo is empty; setDataTopic handles a
						// null or empty list.
						setDataTopic(response.data.info);	
					}
				});

			}else {
				Toast.makeText(UserTopicDetailActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isRequesting = false;
	}

	private void setDataTopic(final List<Info> info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A non-empty page hides the placeholder image. The first page creates the
				// adapter, a later reload with pag reset to 1 replaces its list, and any other
				// page is appended.
				if (info != null && info.size()>0) {
					topic_image.setVisibility(View.GONE);
					if(adapter == null) {
						adapter = new TopicDetailAdapter(UserTopicDetailActivity.this, info,UserTopicDetailActivity.this);
						adapter.notifyDataSetChanged();
						listview.setAdapter(adapter);
					} else if (pag == 1) {
						adapter.setList(info);
					} else {
						adapter.addList(info);
					}
					// Only non-empty pages advance pag, so an empty response leaves the next
					// request on the same page.
					pag ++;
				}else{
					// With no posts, topic_image becomes the list's empty view.
					topic_image.setVisibility(View.VISIBLE);
					listview.setEmptyView(topic_image);
				}
			}
		});
	}

	@Override
	public void refrashListByAdd(Comment comment, int TA_postion, int TB_postion, String type) {

	}

	@Override
	public void refrashListByDel(int TA_postion, int TB_postion, String type) {

	}

	@Override
	public void refrashList() {

	}

	@Override
	public InputContentView getInputContentView() {
		return inputContentView;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages and the handler reference so that no request starts after
		// destruction.
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}


}
