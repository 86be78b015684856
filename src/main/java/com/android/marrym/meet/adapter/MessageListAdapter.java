/*
 * Fills a notice row with the nickname, content, time and avatar of the NewNoticeBean at that
 * position, on a row that the base class inflated or reused.
 */
package com.android.marrym.meet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.meet.bean.NewNoticeBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the notice list.
 */
public class MessageListAdapter extends ListAdapter {

	public MessageListAdapter(Context context, List<?> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The list must hold NewNoticeBean items; any other type fails this cast.
		NewNoticeBean bean = (NewNoticeBean) list.get(position);
		((TextView) convertView.findViewById(R.id.tv_nickname)).setText(bean.getNickname());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.getTime());
		// Picasso rejects an empty path, so an empty avatar becomes null, which leaves the default
		// avatar placeholder in place.
		Picasso.with(context).load(TextUtils.isEmpty(bean.getAvatar()) ? null : bean.getAvatar()).placeholder(R.drawable.icon_default_avatar)
				.into((ImageView) convertView.findViewById(R.id.iv_avatar));
		return convertView;
	}

	@Override
	public int inflate() {
		return R.layout.item_message_list;
	}
}
