/*
 * Feeds a ViewPager with one full-size ImageView page per ActivityInfo, loading each page's
 * picture with Picasso. Tapping a page opens WebActivity with that entry's url. setList swaps the
 * data, and getItemPosition returning POSITION_NONE makes the pager rebuild every page against the
 * new list.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.marrym.activity.WebActivity;
import com.android.marrym.entity.ActivityInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChoicenessBannerAdapter extends PagerAdapter {
	private Context context;
	private List<ActivityInfo> activityList;
	
	public ChoicenessBannerAdapter(Context context, List<ActivityInfo> activityList) {
		this.context = context;
		this.activityList = activityList;
	}
	
	/**
	 * Replaces the list reference and notifies the pager; a null list is allowed and yields no
	 * pages.
	 */
	public void setList(List<ActivityInfo> list) {
		activityList = list;
		notifyDataSetChanged();
	}
		
	@Override
	public int getCount() {
		return activityList == null ? 0 : activityList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// After setList every page is made again, so it shows the new list's image and url.
		return POSITION_NONE;
	}

	/**
	 * instantiateItem returns the ImageView itself as the page key, so identity comparison matches
	 * a page to its view.
	 */
	@Override
    public boolean isViewFromObject(View view, Object object) {
	    return view == object;
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
	    // Removes the same ImageView that instantiateItem added for this position.
	    container.removeView((View) object);
    }
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		// The entry is held final so the click listener below keeps the url of this page, not of a
		// later one.
		final ActivityInfo info = activityList.get(position);
		ImageView mImageView = new ImageView(context);
		// Set the image view to fill the viewPager area.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Load image from network using Picasso.
		Picasso.with(context).load(info.activity_picture).into(mImageView);
		container.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, WebActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("url", info.activity_url);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
		});
		
		return mImageView;
    }
}
