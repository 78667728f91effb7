/*
 * Shows the user's tasks as five swipeable TaskListFragment pages under a SlidingTabLayout,
 * opening on the page chosen by the "tag" extra. All setup runs in onResume rather than onCreate.
 * Each resume re-reads the extras, rebuilds the title and fragment lists, sets a new adapter and
 * then selects the starting page. initview must run after initData, because setCurrentItem needs
 * the adapter to be in place.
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
import com.bm.xiaoyuan.fragment.TaskListFragment;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.dialog.SlidingTabLayout;

import java.util.ArrayList;

public class MyTaskActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private SlidingTabLayout stl_indicator;
	
	private ArrayList<Fragment> list;
	private ArrayList<String> titleList;
	/**
	 * Holds the extras of the launching intent; initview reads its "tag" key.
	 */
	private Bundle bundle;
	private boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_minetask);
		setTitleName("我的任务");
		
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		bundle=getIntent().getExtras();
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		stl_indicator=(SlidingTabLayout) findViewById(R.id.stl_indicator);
		stl_indicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
		stl_indicator.setSelectedIndicatorColors(0xffffff00);
		
		
		titleList=new ArrayList<String>();
		titleList.add("待接单");
		titleList.add("待确认");
		titleList.add("待评价");
		titleList.add("交易完成");
		titleList.add("未支付");


		// Five tabs share the screen width equally, so a 1080-pixel screen gives 1080 / 5 = 216
		// pixels per tab.
		stl_indicator.setTabWidth(ScreenUtils.getScreenWidth() / titleList.size());
		
		
		initData();
		initview();
	}
	/**
	 * Maps tag "0", "1" or "2" to the first, second or third page; any other tag leaves the pager
	 * on the page it showed after setAdapter. Each check calls getString("tag"), so the extras
	 * must hold a "tag" string.
	 */
	private void initview() {
		if(bundle.getString("tag").equals("0")){
			viewPager.setCurrentItem(0);
		}
		if(bundle.getString("tag").equals("1")){
			viewPager.setCurrentItem(1);

		}
		if(bundle.getString("tag").equals("2")){
			viewPager.setCurrentItem(2);

		}
	}
	
	
	

	protected void initData() {
		list=new ArrayList<Fragment>();
		
		TaskListFragment taskFragment1=new TaskListFragment();
		// This local bundle shadows the field of the same name; it only carries the fragment's
		// "type" argument.
		Bundle bundle=new Bundle();
		bundle.putString("type", "我的任务1");
		taskFragment1.setArguments(bundle);
		
		TaskListFragment taskFragment2=new TaskListFragment();
		Bundle bundle2=new Bundle();
		bundle2.putString("type", "我的任务2");
		taskFragment2.setArguments(bundle2);
		
		TaskListFragment taskFragment3=new TaskListFragment();
		Bundle bundle3=new Bundle();
		bundle3.putString("type", "我的任务3");
		taskFragment3.setArguments(bundle3);
		
		TaskListFragment taskFragment4=new TaskListFragment();
		Bundle bundle4=new Bundle();
		bundle4.putString("type", "我的任务4");
		taskFragment4.setArguments(bundle4);
		
		TaskListFragment taskFragment5=new TaskListFragment();
		Bundle bundle5=new Bundle();
		bundle5.putString("type", "我的任务5");
		taskFragment5.setArguments(bundle5);
		
		
		// The order of these adds sets the page order and must match titleList position by
		// position.
		list.add(taskFragment1);
		list.add(taskFragment2);
		list.add(taskFragment3);
		list.add(taskFragment4);
		list.add(taskFragment5);
		
		
		MyTaskAdapter adatper=new MyTaskAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adatper);
		stl_indicator.setViewPager(viewPager);
	}
	
	
	/**
	 * Positions map one-to-one onto list and titleList, so both must have five entries for the
	 * pager and tab strip to agree.
	 */
	public class MyTaskAdapter extends FragmentPagerAdapter {

		public MyTaskAdapter(FragmentManager fm) {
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
