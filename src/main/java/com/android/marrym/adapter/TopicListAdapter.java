/*
 * Shows topic cards, each with an image, the name in "#name#" form and a time, from a list of
 * GetTopic that can be replaced or extended. Tapping a card's image starts UserTopicDetailActivity
 * with that topic's t_id and finishes the current Activity.
 */
package com.android.marrym.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.activity.UserTopicDetailActivity;
import com.android.marrym.entity.GetTopic;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 话题列表
 *
 */
public class TopicListAdapter extends BaseAdapter {
    private Context context;
    private List<GetTopic> list;

    /**
     * Keeps the list by reference. It may be null, which getCount reports as 0.
     */
    public TopicListAdapter(Context context, List<GetTopic> list) {
        super();
        this.context = context;
        this.list = list;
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
        return position;
    }

    public void setList(List<GetTopic> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Ignores null or empty input. If the adapter has no list yet, it takes the incoming list
     * itself instead of copying it.
     */
    public void addList(List<GetTopic> list) {
        if (null == list || list.isEmpty())
            return;
        if (this.list == null) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.time_topic_pic, null);
            holder = new ViewHolder();
            holder.mImageView = (SimpleDraweeView) convertView.findViewById(R.id.topic_image);
            holder.textView = (TextView) convertView.findViewById(R.id.topic_name);
            holder.textTime = (TextView) convertView.findViewById(R.id.time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GetTopic info = list.get(position);
        // Loads the image directly from the topic's t_pics string.
        holder.mImageView.setImageURI(info.t_pics);
        // No spaces inside the markers, e.g. "Travel" becomes "#Travel#".
        holder.textView.setText("#" + info.t_name + "#");
        holder.textTime.setText(info.t_time);// 显示时间
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the detail screen and then finishes the host. The cast requires context
                // to be an Activity.
                context.startActivity(new Intent(context, UserTopicDetailActivity.class).putExtra("t_id", info.t_id));
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        // 话题图片
        SimpleDraweeView mImageView;
        // 话题内容
        TextView textView;
        // 发布时间
        TextView textTime;
    }
}
