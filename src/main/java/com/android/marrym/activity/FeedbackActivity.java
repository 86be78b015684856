/*
 * Shows a help screen listing fixed question titles, each tied to a help page address, and opens
 * the tapped page in WebActivity under the "url" extra. The header action opens
 * FeedBackEditActivity for free-form feedback. FeedBackAdapter renders each HelpBean as one row
 * showing its title.
 */
package com.android.marrym.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.meet.adapter.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private ImageView iv_back;
	private TextView tv_title, tv_send;
	private List<HelpBean> list;
	private ListView listview;
	FeedBackAdapter feedBackAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_send = (TextView) findViewById(R.id.tv_send);
		listview = (ListView) findViewById(R.id.listview1);
		tv_send.setText("反馈");
		tv_send.setVisibility(View.VISIBLE);
		tv_send.setOnClickListener(this);
		// Nine fixed entries are built on every onCreate; their order is the row order, and
		// onItemClick reads the same list by position.
		list = new ArrayList<HelpBean>();
		list.add(new HelpBean("防骗指南", "http://help.example/public/page/help/help1.html"));
		list.add(new HelpBean("为什么对我心动人这么少", "http://help.example/public/page/help/help2.html"));
		list.add(new HelpBean("为什么我跟别人聊天都没有回复", "http://help.example/public/page/help/help3.html"));
		list.add(new HelpBean("认证资料一般多久才能审核通过", "http://help.example/public/page/help/help4.html"));
		list.add(new HelpBean("请问如何保证我的隐私安全", "http://help.example/public/page/help/help5.html"));
		list.add(new HelpBean("我的头像怎么不是本人了", "http://help.example/public/page/help/help6.html"));
		list.add(new HelpBean("注销资料后为什么还能登陆软件", "http://help.example/public/page/help/help7.html"));
		list.add(new HelpBean("性别设置错了怎么办", "http://help.example/public/page/help/help9.html"));
		list.add(new HelpBean("怎么可以随便被下载照片", "http://help.example/public/page/help/help10.html"));
		feedBackAdapter = new FeedBackAdapter(FeedbackActivity.this,list);
		listview.setAdapter(feedBackAdapter);
		listview.setOnItemClickListener(this);
		iv_back.setOnClickListener(this);
		tv_title.setText("帮助");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;

		case R.id.tv_send:// 反馈
			Intent intent = new Intent(FeedbackActivity.this, FeedBackEditActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!TextUtils.isEmpty(list.get(position).url)) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url",list.get(position).url);
			startActivity(intent);
		}
	}

	/**
	 * Row holder; initView fills the holder it is given, and getView passes the same new instance.
	 */
	class ViewHolder {
		TextView textView;

		public void initView(View convertView, ViewHolder holder) {
			holder.textView = (TextView) convertView.findViewById(R.id.tv_title);
		}
	}

	/**
	 * Title and address of one help page; the private fields are read directly by the enclosing
	 * activity and adapter, which Java allows within one outer class.
	 */
	class HelpBean {
		public HelpBean(String title, String url) {
			this.title = title;
			this.url = url;
		}

		private String title, url;
	}
	class FeedBackAdapter extends ListAdapter {

		@SuppressWarnings("rawtypes")
		public FeedBackAdapter(Context context, List<?> list) {
			super(context, list);
		}

		/**
		 * When convertView is given, the recycled row's holder is reused, so findViewById runs
		 * once per row view. Otherwise the base adapter supplies the row and the holder is
		 * attached as its tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = super.getView(position, convertView, parent);
				holder.initView(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HelpBean helpBean = (HelpBean) list.get(position);
			holder.textView.setText(helpBean.title);
			return convertView;
		}

		@Override
		public int inflate() {
			return R.layout.item_feedback;
		}

	}
}
