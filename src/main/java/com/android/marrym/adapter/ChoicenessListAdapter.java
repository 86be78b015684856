package com.android.marrym.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.PrefectureInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the special areas.
 */
public class ChoicenessListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<PrefectureInfo> mList = new ArrayList<>();

    public ChoicenessListAdapter(Context context, List<PrefectureInfo> list) {
        mContext = context;
        setList(list);
    }

    public void setList(List<PrefectureInfo> list) {
        mList.clear();
        addList(list);
    }

    public void addList(List<PrefectureInfo> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choiceness, parent, false);
        }
        PrefectureInfo info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.area_name);
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(info.area_desc);
        Picasso.with(mContext).load(TextUtils.isEmpty(info.area_poster) ? null : info.area_poster)
                .placeholder(R.drawable.default_image).into((ImageView) convertView.findViewById(R.id.iv_poster));
        return convertView;
    }
}
