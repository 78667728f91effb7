/*
 * Pages through the given fragments in list order. FragmentPagerAdapter calls getItem only for
 * positions it has not yet created, so changing the list later does not replace pages already
 * built.
 */
package com.bm.xiaoyuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The mall pager: its pages are the goods lists in the given order.
 */
public class ShoppingMallAdatper extends FragmentPagerAdapter {

	private List<Fragment> mList;

	public ShoppingMallAdatper(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
