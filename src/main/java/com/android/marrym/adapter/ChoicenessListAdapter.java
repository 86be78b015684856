/*
 * Shows one row per area, with its name, description and poster image. The adapter keeps its own
 * list, created empty in the constructor, so setList and addList copy the caller's elements in and
 * never keep the caller's list. getView fills a row that the base class inflated or reused.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.PrefectureInfo;
import com.android.marrym.meet.adapter.ListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the special areas.
 */
public class ChoicenessListAdapter extends ListAdapter {

    public ChoicenessListAdapter(Context context, List<PrefectureInfo> list) {
        // A fresh list lets setList clear it without touching the list the caller passed in.
        super(context, new ArrayList<PrefectureInfo>());
        setList(list);
    }

    public void setList(List<PrefectureInfo> list) {
        this.list.clear();
        addList(list);
    }

    @SuppressWarnings("unchecked")
    public void addList(List<PrefectureInfo> list) {
        if (list != null) {
            this.list.addAll(list);
        }
        // This notifies even when list is null, so setList(null) still redraws an empty list. For
        // example, setList with three items and then addList with two gives five rows.
        notifyDataSetChanged();
    }

    @Override
    public int inflate() {
        return R.layout.item_choiceness;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        PrefectureInfo info = (PrefectureInfo) list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.area_name);
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(info.area_desc);
        // Picasso rejects an empty path, so an empty poster becomes null, which shows only the
        // placeholder.
        Picasso.with(context).load(TextUtils.isEmpty(info.area_poster) ? null : info.area_poster)
                .placeholder(R.drawable.default_image).into((ImageView) convertView.findViewById(R.id.iv_poster));
        return convertView;
    }
}
