/*
 * Shows each industry's name in a plain text row. The row chosen by setSelect is painted white and
 * every other row light grey; -1 means no row is chosen.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.marrym.entity.IndustryInfo;

import java.util.List;

/**
 * The industries; the selected one is marked.
 */
public class IndustryListAdapter extends ArrayAdapter<IndustryInfo> {
    private int mSelect = -1;

    public IndustryListAdapter(Context context, List<IndustryInfo> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    public void setSelect(int position) {
        mSelect = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the text that ArrayAdapter sets from toString with the industry's name.
        view.setText(getItem(position).name);
        // The colour is set on every call because rows are reused; a reused row would otherwise
        // keep another row's colour.
        view.setBackgroundColor(position == mSelect ? Color.WHITE : Color.parseColor("#EEEEEE"));
        return view;
    }
}
