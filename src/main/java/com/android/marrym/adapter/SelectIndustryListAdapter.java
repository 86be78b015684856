/*
 * Shows an array of strings in plain text rows, gives the row chosen by setSelect the highlight
 * colour, and returns the chosen string through getSelectItem. setArray swaps the whole array and
 * clears the choice; a null array gives no rows.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The jobs of one industry; the selected one is marked.
 */
public class SelectIndustryListAdapter extends BaseAdapter {
    private final Context mContext;
    private String[] mArray;
    private int mSelect = -1;

    public SelectIndustryListAdapter(Context context, String[] array) {
        mContext = context;
        mArray = array;
    }

    public void setArray(String[] array) {
        mArray = array;
        // Clearing here keeps getSelectItem from indexing the new array with a position picked in
        // the old one, such as 5 in an array of 3.
        mSelect = -1;
        notifyDataSetChanged();
    }

    public void setSelect(int position) {
        mSelect = position;
        notifyDataSetChanged();
    }

    public String getSelectItem() {
        // Returns null when nothing is chosen or there is no array, and otherwise the string at
        // the chosen position.
        return mSelect < 0 || mArray == null ? null : mArray[mSelect];
    }

    @Override
    public int getCount() {
        return mArray == null ? 0 : mArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is given for reuse; its text and colour are then
            // set on every call.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView view = (TextView) convertView;
        view.setText(mArray[position]);
        view.setTextColor(position == mSelect ? Color.parseColor("#FF5A7E") : Color.parseColor("#333333"));
        return view;
    }
}
