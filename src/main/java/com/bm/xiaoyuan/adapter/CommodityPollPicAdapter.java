/*
 * Endless image carousel over a list of URL strings. It reports a nearly unbounded page count,
 * wraps each position back onto the list, and recycles the ImageViews the pager drops.
 */
package com.bm.xiaoyuan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.xiaoyuan.app.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class CommodityPollPicAdapter<T> extends PagerAdapter {
	//	ViewList集合作用就是要当作缓存，用与放弃位置的View
	private LinkedList<View> mViewList = new LinkedList<View>();
	private Context mContext;
	private List<T> mList;

	public CommodityPollPicAdapter(Context mContext, List list) {
		this.mContext = mContext;
		this.mList = list;
	}

	//	返回最大值以实现无限循环滚动
	@Override
	public int getCount() {
		// With any items the count is Integer.MAX_VALUE so swiping never reaches an end; a null or
		// empty list gives no pages.
		return mList == null || mList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	// 销毁被滑动过程中已经不显示的对象
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// The dropped view is parked for reuse instead of being discarded.
		mViewList.add(view);
		container.removeView(view);
	}

	// 进行一个缓存的实例化
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view;
		if (mViewList.size() > 0) {
			// Reuses a parked view when one exists; the new load replaces its old image.
			view = (ImageView) mViewList.remove(0);
		} else {
			view = new ImageView(mContext);
		}
		// Wraps the large position onto the list: with 3 URLs, position 7 shows 7 % 3 = 1, the
		// second URL. Items must be Strings.
		String url = (String) mList.get(position % mList.size());
		Log.e("-url_", url);
		ImageLoader.getInstance().displayImage(url, view, App.getInstance().options);
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
