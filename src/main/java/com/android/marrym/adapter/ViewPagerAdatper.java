/*
 * Shows one page per view in the given list, which is stored as passed; each view serves as its
 * own page key.
 */
package com.android.marrym.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made of the given views.
 */
public class ViewPagerAdatper extends PagerAdapter {
    private final List<View> mViews;

    public ViewPagerAdatper(List<View> views, Context context) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is added and returned, so isViewFromObject can compare by identity. A
        // view can therefore back only one page at a time.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page's view when the pager drops it, so instantiateItem can add it again
        // later.
        container.removeView((View) object);
    }
}
