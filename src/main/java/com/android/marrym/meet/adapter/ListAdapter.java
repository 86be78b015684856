/*
 * Base for adapters over a List whose row layout the subclass chooses through inflate(). getView
 * inflates only when no row is given for reuse, so subclasses call it first and then fill every
 * view of the row on each call.
 */
package com.android.marrym.meet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: rows come from the layout that inflate() names.
 */
public abstract class ListAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * The list is a raw type, so subclasses cast items to their own element type.
	 */
	protected List list;

	public ListAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	public abstract int inflate();

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(inflate(), parent, false);
		}
		return convertView;
	}
}
