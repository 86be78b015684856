/*
 * Binds the entries of a blocked-users list to rows of the item_black_list layout: ListAdapter
 * supplies and recycles the row view, the inner ViewHolder caches its child views once, and
 * getView fills them from the BlackListBean at each position, loading the avatar through Picasso
 * as a circle.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.BlackListBean;
import com.android.marrym.meet.adapter.ListAdapter;
import com.android.marrym.utils.PicassoCircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BlackListAdapter extends ListAdapter {

	public BlackListAdapter(Context context, List<?> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // A fresh row comes from ListAdapter.getView; the holder is stored as the view's tag
            // so that recycled rows reuse the looked-up children instead of searching again.
            convertView = super.getView(position, convertView, parent);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        BlackListBean info = (BlackListBean) list.get(position);
        
		if (info != null) {
			holder.log_image.setVisibility(View.VISIBLE);
		}
		
        holder.tv_nickname.setText(info.getNickname());
        // Only an isonline value of "1" (in any case) shows the online text; any other value shows
        // the offline text.
        holder.tv_is_online.setText(info.getIsonline().equalsIgnoreCase("1")?"在线":"不在线");
        // Show only the part of the city before the "-", or all of it when there is none
        int dashIndex = info.getWorkingcity().indexOf("-");
        // indexOf finds the first dash, so "A-B-C" shows as "A".
        holder.tv_location.setText(dashIndex < 0 ? info.getWorkingcity() : info.getWorkingcity().substring(0, dashIndex));
        // Appends the unit, so a height of 170 shows as "170CM".
        holder.tv_height.setText(info.getHeight() + "CM");
        holder.tv_age.setText(info.getAge());
        holder.tv_time.setText(info.getTime());	
        
		// Each bind starts a new load into the row's avatar view, so a recycled row is pointed at
		// the current entry's picture.
		Picasso.with(context)
			.load(info.getAvatar())
			.transform(new PicassoCircleTransform())
			.into(holder.iv_avatar); // 头像
		
		return convertView;
	}

	@Override
	public int inflate() {
		// The layout resource id the base ListAdapter uses for this adapter's rows.
		return R.layout.item_black_list;
	}
	
	/**
	 * Holds one row's child views, filled by initView once per newly created row.
	 */
	class ViewHolder {
		private TextView tv_nickname; // 用户昵称
		private TextView tv_is_online; // 是否在线
		private TextView tv_location; // 用户所在地
		private TextView tv_height; // 用户身高
		private TextView tv_age; // 用户年龄
		private TextView tv_time;
		private ImageView iv_avatar; // 用户头像
		private ImageView log_image;
		
		public void initView(View convertView) {
			tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			tv_is_online = (TextView)convertView.findViewById(R.id.tv_is_online);
			tv_location = (TextView)convertView.findViewById(R.id.tv_location);
			tv_height = (TextView)convertView.findViewById(R.id.tv_height);
			tv_age = (TextView)convertView.findViewById(R.id.tv_age);
			tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			iv_avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
			log_image = (ImageView)convertView.findViewById(R.id.log_image);
		}
	}
}
