/*
 * Full-screen pager of zoomable images. It reads a URL list and a start index from the intent,
 * creates one ZoomImageView per page as the pager asks for it, and opens on the tapped page.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZoomImageActivity extends BaseFragmentActivity {
	private List<String> images;
	/**
	 * Indexed by page so destroyItem can find the view made for a position; it is sized to the
	 * list, so every position fits.
	 */
	private ImageView[] ivs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom_image);
		int currentPage = getIntent().getExtras().getInt("currentPage");
		images = (List<String>) getIntent().getSerializableExtra("images");
		ivs = new ImageView[images.size()];
		ViewPager vp = (ViewPager)findViewById(R.id.viewpager);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(ivs[position]);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView iv = new ZoomImageView(ZoomImageActivity.this);
				ImageLoader.getInstance().displayImage(images.get(position), iv, myApp.options);
				ivs[position] = iv;
				container.addView(iv);
				return iv;
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public int getCount() {
				return images.size();
			}
		});
		// Set after the adapter so that the index, for example 2 for the third thumbnail, points
		// at an existing page.
		vp.setCurrentItem(currentPage);
	}
}
