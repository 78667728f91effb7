/*
 * Hosts four hot-task tabs in a ViewPager, each a HotTaskDetailFragment given type "1" to "4".
 * getContentView builds the tab strip and the titles, and initData builds the pages and binds the
 * adapter. Titles and pages line up by index: position 0 pairs type "1" with the first title.
 */
package com.bm.xiaoyuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.dialog.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: HotTaskFragment
 * @Description: 热门任务
 */
public class HotTaskFragment extends BaseFragment {
    private SlidingTabLayout stl_indicator;
    private ViewPager viewPager;
    private List<Fragment> list;
    private List<String> titleList;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_task, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        stl_indicator = (SlidingTabLayout) view.findViewById(R.id.stl_indicator);
        stl_indicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
        stl_indicator.setSelectedIndicatorColors(0xFFFFFF00);
        // Titles must stay in the same order as the pages added in initData, since getPageTitle
        // reads them by position.
        titleList = new ArrayList<>();
        titleList.add("推荐");
        titleList.add("最新");
        titleList.add("最热");
        titleList.add("\u6700\u58d5");
        // Tabs split the screen width evenly; with four titles each tab is a quarter of the
        // screen.
        stl_indicator.setTabWidth(ScreenUtils.getScreenWidth() / titleList.size());// 设置TabItem的宽度
        return view;
    }

    @Override
    public void setTitleData() {
        initTitleData();
        mActivity.findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
        mActivity.findTextViewById(R.id.tv_center).setText("热门任务");
        // Clears the down-arrow drawable that the home page puts on the same title view.
        mActivity.findTextViewById(R.id.tv_center).setCompoundDrawables(null, null, null, null);
        mActivity.findRelativeLayoutById(R.id.rl_top).setVisibility(View.VISIBLE);
        mActivity.findImageButtonById(R.id.ib_left).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses viewPager and stl_indicator, so getContentView must have run first.
        list = new ArrayList<>();
        HotTaskDetailFragment f1 = new HotTaskDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        f1.setArguments(bundle);
        HotTaskDetailFragment f2 = new HotTaskDetailFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "2");
        f2.setArguments(bundle2);
        HotTaskDetailFragment f3 = new HotTaskDetailFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type", "3");
        f3.setArguments(bundle3);
        HotTaskDetailFragment f4 = new HotTaskDetailFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("type", "4");
        f4.setArguments(bundle4);
        list.add(f1);
        list.add(f2);
        list.add(f3);
        list.add(f4);
        // A limit of three keeps all four pages in memory once created.
        viewPager.setOffscreenPageLimit(list.size() - 1);
        HotTaskAdapter adatper = new HotTaskAdapter(getChildFragmentManager());
        viewPager.setAdapter(adatper);
        // Bound after the adapter is set; the tab labels come from getPageTitle.
        stl_indicator.setViewPager(viewPager);
    }


    /**
     * Serves pages and titles straight from the outer fragment's list and titleList fields.
     */
    public class HotTaskAdapter extends FragmentPagerAdapter {

        public HotTaskAdapter(FragmentManager fm) {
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

        //用来设置Tab标题
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }
}
