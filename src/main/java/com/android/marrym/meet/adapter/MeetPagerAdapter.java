/*
 * Serves the given fragments as pages in list order; the page count is the list's size.
 */
package com.android.marrym.meet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The feeds of the meet tab.
 */
public class MeetPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public MeetPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for pages whose fragment it has not yet added, so
		// later changes to the list do not replace a page already created.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
