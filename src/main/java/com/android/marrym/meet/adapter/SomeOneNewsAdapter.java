/*
 * Binds a profile's moment list to rows, each row nesting a NoScrollListView whose
 * SomeOneNewsItemAdapter is handed a one-item list holding that row's MomentInfo. When isOwns is
 * true, position 0 becomes a "Today" header with an edit icon instead of a moment. Tapping a
 * nested item posts a detail request for the moment's mid with the shared handler. On a success
 * message the handler parses the "data" field into a RecommendBean and starts
 * FreshNewDetailActivity with it.
 */
package com.android.marrym.meet.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.meet.bean.MomentInfo;
import com.android.marrym.meet.bean.RecommendBean;
import com.android.marrym.meet.commen.NoScrollListView;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.view.FreshNewDetailActivity;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.meet.view.SomeOneNewsActivity;
import com.android.marrym.utils.CommonUtils;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

public class SomeOneNewsAdapter extends ListAdapter {

	/**
	 * Fixed at construction; decides whether position 0 is treated as the header row and whether
	 * publish times may be split into separate day and month views.
	 */
	private boolean isOwns;
	/**
	 * Created with the Callback-only constructor, so it runs on the Looper of the thread that
	 * builds the adapter; that thread must have a Looper.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case RequestUtils.DEFALT_SUCCESS:
					// msg.obj is expected to be the raw JSON response string; only its "data"
					// member is parsed into the bean.
					String dataJsonStr = CommonUtils.getKeyResult((String)msg.obj, "data");
					RecommendBean bean = CommonUtils.parseToObjectBean(dataJsonStr, RecommendBean.class);
					// If parsing yields null, the message is dropped and no screen opens.
					if (bean != null) {
						Intent intent = new Intent(context, FreshNewDetailActivity.class);
						intent.putExtra("bean", bean);
						context.startActivity(intent);
					}
					break;
				default:
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});


	public SomeOneNewsAdapter(Context context, List<?> list, boolean isOwns) {
		super(context, list);
		this.isOwns = isOwns;
	}

	/**
	 * Each recycled row keeps one holder, which owns its own momentInfos list and the nested
	 * adapter bound to that same list object.
	 */
	class ViewHolder {
		public SomeOneNewsItemAdapter oneNewsItemAdapter;
		public List<MomentInfo> momentInfos;
		/**显示标题项中的时间**/
		public TextView tv_time;
		private ImageView iv_edit;
		private LinearLayout ll_time;
		private NoScrollListView listView;
		private TextView day;
		private TextView month;
		public void initView(View convertView) {
			iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			listView = (NoScrollListView) convertView.findViewById(R.id.listview);
			ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
			day = (TextView) convertView.findViewById(R.id.day);
			month = (TextView) convertView.findViewById(R.id.month);
			// The list is created once per holder and never replaced, so later clear/add calls in
			// getView are seen by the nested adapter.
			momentInfos = new ArrayList<>();
			oneNewsItemAdapter = new SomeOneNewsItemAdapter(context, momentInfos);
			listView.setAdapter(oneNewsItemAdapter);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row view comes from the base adapter only when there is no recycled view; its
			// holder is then stored as the view's tag.
			convertView = super.getView(position, convertView, parent);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// In own mode position 0 is still read from the list, so the list needs an entry there
		// even though it is not displayed.
		final MomentInfo momentInfo = (MomentInfo) list.get(position);
		if (isOwns) {
			if (position == 0) {
				holder.tv_time.setText("今天");
				holder.listView.setVisibility(View.GONE);
				holder.iv_edit.setVisibility(View.VISIBLE);
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.ll_time.setVisibility(View.GONE);
			} else {
				holder.listView.setVisibility(View.VISIBLE);
				holder.iv_edit.setVisibility(View.GONE);
				// A value like "12/03" shows "12" in day and "03" in month inside ll_time; without
				// a slash the whole string goes to tv_time.
				if (momentInfo.getPublish_time().contains("/")) {
					holder.day.setText(momentInfo.getPublish_time().split("/")[0]);
					holder.month.setText(momentInfo.getPublish_time().split("/")[1]);
					holder.tv_time.setVisibility(View.GONE);
					holder.ll_time.setVisibility(View.VISIBLE);
				} else {
					holder.tv_time.setText(momentInfo.getPublish_time());
					holder.tv_time.setVisibility(View.VISIBLE);
					holder.ll_time.setVisibility(View.GONE);
				}
				holder.tv_time.setText(momentInfo.getPublish_time());
				// Clearing before adding keeps exactly one moment in the nested list, so a
				// recycled row never shows the previous row's moment.
				holder.momentInfos.clear();
				holder.momentInfos.add(momentInfo);
				holder.oneNewsItemAdapter.notifyDataSetChanged();
			}

		} else {
			holder.listView.setVisibility(View.VISIBLE);
			holder.iv_edit.setVisibility(View.GONE);
			holder.tv_time.setText(momentInfo.getPublish_time());
			holder.momentInfos.clear();
			holder.momentInfos.add(momentInfo);
			holder.oneNewsItemAdapter.notifyDataSetChanged();
		}

		// A new listener is set on every bind so the captured momentInfo always matches the row
		// currently shown.
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**请求推荐中的详情**/
				String postUrl = "https://mmc.app.example/api/v2/moments/moments_detail";
				HashMap<String, String> params = RequestParams.getMomentDetail(momentInfo.getMid());
				RequestUtils.post(postUrl, params, handler, 0);
			}
		});

		// The context must be a SomeOneNewsActivity, or this cast throws when the edit icon is
		// tapped.
		holder.iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SomeOneNewsActivity)context).showBottom();
			}
		});

		return convertView;
	}


	@Override
	public int inflate() {
		return R.layout.item_someonenews;
	}
}
