/*
 * Shows a read-only grid of a person's photos passed in through the intent, with an optional name
 * in the title. The incoming list is copied into imgs, which the grid adapter reads, and tapping a
 * photo opens the pager viewer at that index with the whole list. Two public static fields let the
 * next onResume drop one photo: when isRefrash is true, the item at deletePosition is removed and
 * the grid is redrawn.
 */
package com.android.marrym.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.LifePhoto;
import com.android.marrym.meet.adapter.ListAdapter;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LookAllPhotoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set to the current instance in onCreate and never cleared in this class.
	 */
	public static Activity activity;
	private GridView photo_wall_grid;
	private PhotoAdapter photoAdapter;
	private ImageView iv_back;
	private TextView tv_title;
	/**
	 * Index into imgs that is removed on the next onResume, but only while isRefrash is true.
	 */
	public static int deletePosition;
	public static boolean isRefrash;
	private String name;
	private List<LifePhoto> list;
	/**
	 * The adapter's backing list; removals in onResume change this list, not the list object read
	 * from the intent.
	 */
	private List<LifePhoto> imgs = new ArrayList<LifePhoto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_all_photo);
		activity = this;
		initView();
	}

	private void initView() {
		photo_wall_grid = (GridView) findViewById(R.id.photo_wall_grid);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		name = getIntent().getStringExtra("name");
		// Unchecked cast; a missing extra leaves imgs empty and the grid blank.
		list = (List<LifePhoto>) getIntent().getSerializableExtra("list");
		if (list != null) {
			imgs.addAll(list);
		}
		if (name != null) {
			// The title is only set when a name arrives; otherwise the layout's own title text
			// stays.
			tv_title.setText(name + "的全部动态");
		}
		photoAdapter = new PhotoAdapter(this, imgs);
		photo_wall_grid.setAdapter(photoAdapter);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	class PhotoAdapter extends ListAdapter {

		public PhotoAdapter(Context context, List<?> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A new item view comes from the base adapter, which uses the layout id returned
				// by inflate(); the holder goes into the view's tag so recycled views skip the
				// lookups.
				convertView = super.getView(position, convertView, parent);
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on every bind, new or recycled, because this grid only views photos and never
			// selects them.
			holder.photo_wall_item_cb.setVisibility(View.GONE);
			Picasso.with(context)
					.load(imgs.get(position).src)
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.into(holder.photo_wall_item_photo);
			System.out.println("图片列表的url地址====" + imgs.get(position).src);
			holder.photo_wall_item_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,	PhotoViewByViewPagerActivity.class);
					intent.putExtra("index", position);
					// 将集合传递到界面
					intent.putExtra("imgs", (Serializable) imgs);
					Log.e("从图片选择界面传递过来的图片集合", String.valueOf(imgs));
					// equalsIgnoreCase returns false for a null name, so only a name equal to "我"
					// sends type 1 with isRefrashByDel; every other case, null included, sends
					// type 2.
					if("我".equalsIgnoreCase(name)){
						// 需要刷新
						intent.putExtra("type", "1");	
						intent.putExtra("isRefrashByDel", true);
					}else{
						// 不需要刷新
						intent.putExtra("type", "2");
					}	
					context.startActivity(intent);
				}
			});
			
			return convertView;
		}

		@Override
		public int inflate() {
			return R.layout.common_photo_wall_item;
		}
	}

	static class ViewHolder {
		CheckBox photo_wall_item_cb;
		ImageView photo_wall_item_photo;

		public void initView(View convertView) {
			photo_wall_item_photo = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			photo_wall_item_cb = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefrash) {
			isRefrash = false;
			// Example: imgs [a, b, c] with deletePosition 1 becomes [a, c]; the flag is cleared
			// first so the removal happens once per set.
			imgs.remove(deletePosition);
			photoAdapter.notifyDataSetChanged();
		}
	}

}
