/*
 * Shows selectable tags, user-added custom tags first and then the fixed array, with a cap on how
 * many may be selected. Positions below customList.size() map to customList, and the rest map to
 * arr at position minus that size. Custom tags always show checked and tapping one removes it,
 * while tapping a fixed tag toggles its flag in selectArr, which runs parallel to arr.
 * getSelectList returns custom tags then checked fixed tags, and adding and toggling both test
 * against maxSelectCount.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends BaseAdapter {
	private Context context;
	private String[] arr;// 所有数组数据
	/**
	 * Same length as arr; stays null when arr is null or empty.
	 */
	private boolean[] selectArr;// 所有数据状态

	/**
	 * 自定义的标签列表(可删除)
	 */
	private List<String> customList = new ArrayList<String>();

	private int maxSelectCount;
	private int blackColor, grayColor;

	/**
	 * Marks each arr entry equal to some selectArray entry; unmatched selectArray entries are
	 * dropped, and arr entries must be non-null. Example: arr {"a","b","c"} with selectArray {"c"}
	 * gives {false,false,true}.
	 */
	public TagListAdapter(Context context, String[] arr, String[] selectArray,
			int maxSelectCount) {
		this.context = context;
		this.arr = arr;
		this.maxSelectCount = maxSelectCount;
		blackColor = context.getResources().getColor(R.color.black_text_color);
		grayColor = context.getResources().getColor(R.color.gray_text_color);
		
		
		if (arr != null && arr.length > 0) {
			selectArr = new boolean[arr.length];

			if (selectArray == null || selectArray.length == 0) {
				return;
			}
			
			for (int i = 0; i < arr.length; i++) {				
				for (int j = 0; j < selectArray.length; j++) {
					System.out.println("打印数组信息arr[i] ======"+arr[i]+"selectArray[i]====="+selectArray[j]);
					if (arr[i].equals(selectArray[j])) {
						System.out.println("打印数组信息符合条件的信息arr[i] ======"+arr[i]+"selectArray[i]====="+selectArray[j]);
						selectArr[i] = true;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * New tags go first and are not checked for duplicates. Example with cap 3: two selected lets
	 * a third in, three selected shows the toast.
	 */
	public void addCustomTag(String name) {
		List<String> list = getSelectList();
		// The limit counts custom tags plus checked built-in tags.
		if (list.size() == maxSelectCount) {
			Toast.makeText(context, "最多选择" + maxSelectCount + "项", Toast.LENGTH_SHORT).show();
		} else {
			customList.add(0, name);
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置标签的状态
	 */
	public void setSelect(int position) {
		// 若当前的position属于自定义的标签，则直接删除
		if (position < customList.size()) {
			customList.remove(position);
			notifyDataSetChanged();
		} else {
			int totalSelectCount = customList.size();
			int index = position - customList.size();

			for (int i = 0; i < selectArr.length; i++) {
				if (selectArr[i]) {
					totalSelectCount++;
				}
			}

			if (totalSelectCount >= maxSelectCount && !selectArr[index]) {
				Toast.makeText(context, "最多选择" + maxSelectCount + "项", Toast.LENGTH_SHORT).show();
			} else {
				selectArr[index] = !selectArr[index];
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获得所有选中的标签的结果
	 */
	public List<String> getSelectList() {
		List<String> list = new ArrayList<String>();
		list.addAll(customList);
		if (selectArr != null) {
			for (int i = 0; i < selectArr.length; i++) {
				if (selectArr[i]) {
					list.add(arr[i]);
				}
			}
			System.out.println("展示标签数组长度====="+list.size());
		}
		return list;
	}

	@Override
	public int getCount() {
		// A null arr gives no rows even when custom tags exist.
		return arr == null ? 0 : customList.size() + arr.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_tag, null);
			mHolder = new ViewHolder();
			mHolder.mTextView = (TextView) convertView
					.findViewById(R.id.tv_name);
			mHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if (position < customList.size()) {
			mHolder.mTextView.setTextColor(blackColor);
			mHolder.mTextView.setText(customList.get(position));
			mHolder.mCheckBox.setChecked(true);
		} else {
			// Index into arr after skipping the custom rows, e.g. position 5 with 2 custom tags
			// reads arr[3].
			boolean selected = selectArr[position - customList.size()];
			if (selected) {
				mHolder.mTextView.setTextColor(blackColor);
			} else {
				mHolder.mTextView.setTextColor(grayColor);
			}
			mHolder.mTextView.setText(arr[position - customList.size()]);
			mHolder.mCheckBox.setChecked(selected);

		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mTextView;
		CheckBox mCheckBox;
	}
}
