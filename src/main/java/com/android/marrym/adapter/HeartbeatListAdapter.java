/*
 * Shows follow, heartbeat or recent-visitor entries in rows of item_heartbeat, with the mode fixed
 * by the type passed at construction. getView fills a cached ViewHolder from each HeartbeatInfo.
 * The mode decides which time is shown, whether a checked cancel box appears (follow), and, for
 * visitors, whether a VIP offer appears in the first row. Callers change the data with setList,
 * addList and removeItem, each of which notifies the list. Cancel clicks are passed as a uid to
 * the listener set through setOnCancelHeartbeatListener.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.activity.MECLUBActivity;
import com.android.marrym.entity.HeartbeatInfo;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.PicassoCircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HeartbeatListAdapter extends BaseAdapter {

	/**
	 * Values of the type argument; TYPE_HEARTBEAT is never tested, so it takes the default paths
	 * (time field, hidden checkbox, no VIP handling).
	 */
	private static final int TYPE_FOLLOW = 1;
	private static final int TYPE_HEARTBEAT = 2;
	private static final int TYPE_VISIT = 3;
	
	private Context context;
	private List<HeartbeatInfo> list;
	private UserInfo userInfo;
	
	private int type;
	
	private OnCancelHeartbeatListener mListener;
	
	public HeartbeatListAdapter(Context context, List<HeartbeatInfo> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		
		// Read once here, so the VIP check in getView uses the account state from when the adapter
		// was built.
		userInfo = AccountUtils.getUserInfo();
	}
	
	/**
	 * Appends to the current list, which must already be non-null; a null or empty argument
	 * changes nothing and skips the notify.
	 */
	public void addList(List<HeartbeatInfo> list) {
		if (null == list || list.isEmpty()) return;
		
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setList(List<HeartbeatInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only the first entry whose uid matches, then notifies even if none matched, so
	 * removing uid 5 from [5, 7, 5] leaves [7, 5].
	 */
	public void removeItem(long uid) {
		
		if (list == null || list.isEmpty()) return;
		
		for (int i = 0; i < list.size(); i++) {
			HeartbeatInfo info = list.get(i);
			if (info.uid == uid) {
				list.remove(i);
				break;
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_heartbeat, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.mTvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.mTvLocation = (TextView) convertView.findViewById(R.id.tv_location);
			holder.mTvHeight = (TextView) convertView.findViewById(R.id.tv_height);
			holder.mTvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.mTvOnline = (TextView) convertView.findViewById(R.id.tv_online);
			holder.mLineView = convertView.findViewById(R.id.line);
			holder.mOpenVipView = convertView.findViewById(R.id.open_vip_layout);
			holder.mTvOpenVip = (TextView) convertView.findViewById(R.id.tv_open_vip);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final HeartbeatInfo info = list.get(position);
		
		if (!TextUtils.isEmpty(info.avatar)) {
			Picasso.with(context)
				.load(info.avatar)
				.transform(new PicassoCircleTransform())
				.into(holder.mIvAvatar);
		}
		
		holder.mTvNickName.setText(info.nickname);
		holder.mTvHeight.setText(info.height + "CM");
		holder.mTvLocation.setText(info.workingcity);
		holder.mTvAge.setText(info.age + "岁");
		// Visitor rows show vtime, all other modes show time.
		holder.mTvTime.setText(type == TYPE_VISIT ? info.vtime : info.time);
		
		if (type == TYPE_FOLLOW) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			// Rows in follow mode always start checked; the click passes this row's uid to the
			// listener, if one is set.
			holder.mCheckBox.setChecked(true);
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCancelHeartbeat(info.uid);
					}
				}
			});
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
		}
		
		// Only isonline == 1 counts as online; the text and the enabled state are both set so
		// recycled rows lose the previous entry's state.
		if (info.isonline == 1) {
			holder.mTvOnline.setText("在线");
			holder.mTvOnline.setEnabled(true);
		} else {
			holder.mTvOnline.setText("离线");
			holder.mTvOnline.setEnabled(false);
		}
		
		//只有最近访客才会做这一步判断
		if (type == TYPE_VISIT) {
			// For other modes the separator and VIP views keep whatever visibility the layout or a
			// recycled row left.
			if (userInfo.isplus == 1) {//已经开通vip
				holder.mLineView.setVisibility(View.VISIBLE);
				holder.mOpenVipView.setVisibility(View.GONE);
			} else {//没有开通vip
				// Non-VIP users see the offer only in the row at position 0; every other row shows
				// the plain separator.
				if (position == 0) {//第0项显示开通vip布局
					holder.mLineView.setVisibility(View.GONE);
					holder.mOpenVipView.setVisibility(View.VISIBLE);
					holder.mTvOpenVip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, MECLUBActivity.class);
							context.startActivity(intent);
						}
					});
				} else {//其余项都不显示开通vip，只显示分割线
					holder.mLineView.setVisibility(View.VISIBLE);
					holder.mOpenVipView.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}
	
	public interface OnCancelHeartbeatListener {
		public void onCancelHeartbeat(long uid);
	}
	
	/**
	 * A null listener is allowed; checkbox clicks then do nothing beyond toggling the box.
	 */
	public void setOnCancelHeartbeatListener(OnCancelHeartbeatListener listener) {
		this.mListener = listener;
	}

	private static class ViewHolder {
		
		ImageView mIvAvatar;
		TextView mTvNickName;
		TextView mTvLocation;
		TextView mTvHeight;
		TextView mTvAge;
		TextView mTvTime;
		CheckBox mCheckBox;
		TextView mTvOnline;
		
		View mLineView;
		View mOpenVipView;
		TextView mTvOpenVip;
	}
}
