/*
 * Endless banner carousel over Banner items. It uses the same wrap-around count and view recycling
 * as a plain image carousel, and also makes each page clickable. A tap opens either a commodity or
 * a task detail screen, depending on the flag passed at construction and on the banner's type.
 */
package com.bm.xiaoyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.xiaoyuan.activity.CommodityDetailActivity;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.activity.VideoTaskDetailActivity;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.bean.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class PollPicAdapter<T> extends PagerAdapter {
	//	ViewList集合作用就是要当作缓存，用与放弃位置的View
	private LinkedList<View> mViewList = new LinkedList<View>();
	private Context mContext;
	private List<T> mList;
	/**
	 * True means taps open CommodityDetailActivity with the banner's taskId as goodsID; false
	 * means taps choose a task detail screen by banner type.
	 */
	private boolean isFormMallPoll;
	public PollPicAdapter(Context mContext, List list , boolean isFormMallPoll) {
		this.mContext = mContext;
		this.mList = list;
		this.isFormMallPoll = isFormMallPoll;
	}

	//	返回最大值以实现无限循环滚动
	@Override
	public int getCount() {
		return mList == null || mList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	// 销毁被滑动过程中已经不显示的对象
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		mViewList.add(view);
		container.removeView(view);
	}

	// 进行一个缓存的实例化
	@Override
	public Object instantiateItem( ViewGroup container,final  int position) {
		ImageView view;
		if (mViewList.size() > 0) {
			view = (ImageView) mViewList.remove(0);
		} else {
			view = new ImageView(mContext);
		}
		// With 4 banners, position 9 shows 9 % 4 = 1, the second banner; items must be Banner or
		// the cast throws.
		Banner banner = (Banner) mList.get(position % mList.size());
		ImageLoader.getInstance().displayImage(banner.imgUrl, view, App.getInstance().options);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// Set on every instantiation, so a recycled view loses the listener for its old position
		// and gets one for this one.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Banner banner = (Banner) mList.get(position % mList.size());
				if(isFormMallPoll){
					Intent intent = new Intent(mContext, CommodityDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goodsID", banner.taskId);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Sent as taskTypeId, the fallback key VideoTaskDetailActivity reads when no
					// taskId is given.
					bundle.putString("taskTypeId", banner.taskId);
					// Type 1 opens the video task detail and type 2 the task detail; any other
					// type makes the tap do nothing.
					if("1".equals(banner.type)){
						intent.setClass(mContext, VideoTaskDetailActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else if("2".equals(banner.type)){
						intent.setClass(mContext, TaskDetailActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			}
		});

		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
