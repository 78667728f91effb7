/*
 * Hosts three goods lists that differ only in category flag ("0", "1", "2") in a pager, with three
 * tab headers whose underlines follow the current page. Tapping a tab moves the pager and swiping
 * back calls onClick on the matching tab, so both paths share one code path for underline and
 * page. The price tab also toggles the third list's sort order on repeat taps, tracked by two
 * flags. The title bar gets a cart button and a search button that open other activities.
 */
package com.bm.xiaoyuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.GlobalSchoolSearchActivity;
import com.bm.xiaoyuan.activity.ShoppingCarActivity;
import com.bm.xiaoyuan.adapter.ShoppingMallAdatper;
import com.bm.xiaoyuan.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城界面
 */
public class ShoppingMallFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private RelativeLayout rl_synthesize;
	private RelativeLayout rl_volume;
	private RelativeLayout rl_price;
	private ViewPager viewPager;
	private List<Fragment> list;
	private View line_synthesize;
	private View line_volume;
	private View line_price;
	/**
	 * False until the price tab has been shown once; the first visit to the price page only
	 * switches to it, and later taps re-sort.
	 */
	private boolean mOnce;
	/**
	 * Which order the next price tap requests: false asks for 0, true asks for 1; it flips after
	 * each sort.
	 */
	private boolean mPriceSort;
	/**
	 * Kept as a field because the price tab calls obtainPriceData on this page directly.
	 */
	private ShoppingCarDetailFragment fg3;

	@Override
	public void setTitleData() {
		initTitleData();
		mActivity.findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
		mActivity.findRelativeLayoutById(R.id.rl_top).setVisibility(
				View.VISIBLE);
		// 右边的按钮
		ImageButton ib_right = mActivity.findImageButtonById(R.id.ib_right);
		ib_right.setImageResource(R.drawable.shopping_car);
		ib_right.setVisibility(View.VISIBLE);
		// 右边第二个按钮
		ImageButton ib_right_second = mActivity
				.findImageButtonById(R.id.ib_right_second);
		ib_right_second.setImageResource(R.drawable.magnifying_glass);
		ib_right_second.setVisibility(View.VISIBLE);

		ImageButton ib_left = mActivity.findImageButtonById(R.id.ib_left);
		ib_left.setVisibility(View.INVISIBLE);

		TextView tv_center = mActivity.findTextViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText("商城");
		tv_center.setCompoundDrawables(null, null, null, null);

		ib_right.setOnClickListener(this);
		ib_right_second.setOnClickListener(this);
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopping_mall,
				container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		rl_synthesize = (RelativeLayout) view
				.findViewById(R.id.rl_synthesize);
		rl_volume = (RelativeLayout) view.findViewById(R.id.rl_volume);
		rl_price = (RelativeLayout) view.findViewById(R.id.rl_price);
		line_synthesize = view.findViewById(R.id.line_synthesize);
		line_volume = view.findViewById(R.id.line_volume);
		line_price = view.findViewById(R.id.line_price);
		// Draws the first tab's underline before the tabs get their listeners.
		onClick(rl_synthesize);
		rl_synthesize.setOnClickListener(this);
		rl_volume.setOnClickListener(this);
		rl_price.setOnClickListener(this);
		return view;
	}

	/**
	 * 把该显示Draw隐藏
	 */
	private void invisibleLines() {
		line_synthesize.setVisibility(View.INVISIBLE);
		line_volume.setVisibility(View.INVISIBLE);
		line_price.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		list = new ArrayList<Fragment>();
		ShoppingCarDetailFragment fg1 = new ShoppingCarDetailFragment();
		Bundle data = new Bundle();
		data.putString("flag", "0");
		fg1.setArguments(data);
		ShoppingCarDetailFragment fg2 = new ShoppingCarDetailFragment();
		Bundle data2 = new Bundle();
		data2.putString("flag", "1");
		fg2.setArguments(data2);
		fg3 = new ShoppingCarDetailFragment();
		Bundle data3 = new Bundle();
		data3.putString("flag", "2");
		fg3.setArguments(data3);
		list.add(fg1);
		list.add(fg2);
		list.add(fg3);
		// With three pages and a limit of 2, all pages stay alive, so switching tabs does not
		// rebuild them and fg3 stays ready for re-sorting.
		viewPager.setOffscreenPageLimit(2);
		ShoppingMallAdatper adapter = new ShoppingMallAdatper(getChildFragmentManager(), list);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			// Reuses the tab handler; its setCurrentItem targets the page already shown, so no
			// second selection callback follows.
			onClick(rl_synthesize);
		} else if (position == 1) {
			onClick(rl_volume);
		} else if (position == 2) {
			// the tab only: a tap on it, not the page change, sorts by price
			invisibleLines();
			line_price.setVisibility(View.VISIBLE);
			mOnce = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_synthesize:
			invisibleLines();
			line_synthesize.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			break;
		case R.id.rl_volume:
			invisibleLines();
			line_volume.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(1);
			break;
		case R.id.rl_price:
			invisibleLines();
			line_price.setVisibility(View.VISIBLE);
			// Initial data uses order 1, so the first re-sort asks for 0, the next for 1, and so
			// on alternately.
			if (mOnce) {
				if (mPriceSort) {
					fg3.obtainPriceData(1);
				} else {
					fg3.obtainPriceData(0);
				}
				mPriceSort = !mPriceSort;
			}
			mOnce = true;
			viewPager.setCurrentItem(2);
			break;
		case R.id.ib_right:
			openActivity(ShoppingCarActivity.class);
			break;
		case R.id.ib_right_second:
			Bundle bundle = new Bundle();
			// Tells the search screen it was opened from the mall.
			bundle.putBoolean("isFromShoppingMall", true);
			openActivity(GlobalSchoolSearchActivity.class, bundle);
		default:
			break;
		}
	}
}
