/*
 * Shows the user's accepted tasks as four swipeable pages, one AcceptTaskListFragment per status,
 * with a SlidingTabLayout above the pager as its tab strip. onCreate inflates the layout, builds
 * the title list and sizes the tabs, then initData builds the fragments and wires up the adapter.
 * The tab strip is bound only after the pager has its adapter. The inner adapter reads the
 * activity's list and titleList, so both must keep the same length and the same order.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.fragment.AcceptTaskListFragment;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.dialog.SlidingTabLayout;

import java.util.ArrayList;

public class MyAcceptTaskActivity extends BaseFragmentActivity{
	private ViewPager viewPager;
	private SlidingTabLayout stl_indicator;
	
	private AcceptTaskListFragment acceptFragment1;
	private AcceptTaskListFragment acceptFragment2;
	private AcceptTaskListFragment acceptFragment3;
	private AcceptTaskListFragment acceptFragment4;
	
	private ArrayList<Fragment> list;
	private ArrayList<String> titleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_minetask);
		setTitleName("我的接单");
		
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		stl_indicator=(SlidingTabLayout) findViewById(R.id.stl_indicator);
		stl_indicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
		stl_indicator.setSelectedIndicatorColors(0xffffff00);
		
		
		// Titles are looked up by page position in getPageTitle, so their order must match the
		// order in which initData adds the fragments.
		titleList=new ArrayList<String>();
		titleList.add("待接单");
		titleList.add("待确认");
		titleList.add("待评价");
		titleList.add("交易完成");


		// Each tab gets an equal share of the screen width, and integer division drops any
		// remainder: four titles on a 1080-pixel screen give 270 pixels per tab.
		stl_indicator.setTabWidth(ScreenUtils.getScreenWidth() / titleList.size());
		
		initData(savedInstanceState);
	}

	protected void initData(Bundle savedInstanceState) {
		list=new ArrayList<Fragment>();
		
		// Each fragment gets its own "type" argument, so one fragment class can show four
		// different lists; the value is passed exactly as written.
		acceptFragment1=new AcceptTaskListFragment();
		Bundle bundle=new Bundle();
		bundle.putString("type", "我的接单1");
		acceptFragment1.setArguments(bundle);
		
		acceptFragment2=new AcceptTaskListFragment();
		Bundle bundle2=new Bundle();
		bundle2.putString("type", "我的接单2");
		acceptFragment2.setArguments(bundle2);
		
		acceptFragment3=new AcceptTaskListFragment();
		Bundle bundle3=new Bundle();
		bundle3.putString("type", "我的接单3");
		acceptFragment3.setArguments(bundle3);
		
		acceptFragment4=new AcceptTaskListFragment();
		Bundle bundle4=new Bundle();
		bundle4.putString("type", "我的接单4");
		acceptFragment4.setArguments(bundle4);
		
		list.add(acceptFragment1);
		list.add(acceptFragment2);
		list.add(acceptFragment3);
		list.add(acceptFragment4);
		
		
		MyAcceptTaskAdapter adatper=new MyAcceptTaskAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adatper);
		// This runs after setAdapter so that the tab strip can read the page count and titles from
		// the adapter.
		stl_indicator.setViewPager(viewPager);
	}
	/**
	 * Pages come straight from the prebuilt list, so getItem returns the same instances each time
	 * and getCount equals the size of the fragment list.
	 */
	public class MyAcceptTaskAdapter extends FragmentPagerAdapter {

		public MyAcceptTaskAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}
}
