/*
 * Shows image URLs as thumbnails and, on a tap, opens PhotoViewByViewPagerActivity with the tapped
 * index and the list of pictures to show. The full-size list from setHighImg is used when it is
 * set and not empty; otherwise the thumbnail URLs themselves are passed.
 */
package com.android.marrym.meet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.marrym.R;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of a moment; a tap opens the full-size pictures at that index.
 */
public class RecommendPhotoAdapter extends ListAdapter {
	/**
	 * Starts as an empty list rather than null, so the click handler can test isEmpty before
	 * setHighImg is ever called.
	 */
	private List<String> highImg = new ArrayList<>();

	public RecommendPhotoAdapter(Context context, List<String> list) {
		super(context, list);
	}

	public void setHighImg(List<String> highImg) {
		this.highImg = highImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// The row layout's delete icon is never shown here.
		convertView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
		Picasso.with(context).load((String) list.get(position)).placeholder(R.drawable.default_image)
				.error(R.drawable.default_image).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
				// Passes the row's own position, for example 1 for the second thumbnail, so the
				// viewer opens on that picture.
				intent.putExtra("index", position);
				intent.putExtra("imgs", (Serializable) (highImg.isEmpty() ? list : highImg));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int inflate() {
		return R.layout.item_recommend_photo;
	}
}
