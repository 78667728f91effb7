/*
 * Keeps a horizontally scrolling row of title tabs in step with a ViewPager. setViewPager rebuilds
 * the tabs from the adapter and registers a page listener. On each scroll, that listener moves the
 * inner TabStrip's position and offset, scrolls the row so the current tab stays centred, and
 * forwards the event to the optional outside listener. On a selection it recolours the titles
 * through selectTab. The tab width, indicator colour and listeners may be set before or after
 * setViewPager: a width set before applies to new tabs, and a width set after resizes the existing
 * ones.
 */
package com.bm.xiaoyuan.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The selected
 * tab is underlined in the selected indicator colour; a tap on a tab turns the pager to it.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	/**
	 * The only child of the scroller. It holds the tab views and paints the indicator under them.
	 */
	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private OnTabClickListener mClickListener;
	private int mTabWidth;
	private final int mTextColorNormal = 0xFF666666;
	private final int mTextColorSelected = 0xFFFF8800;
	private float mTextSize;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		mTabStrip = new TabStrip(context);
		// The size is 15 scaled pixels converted to pixels, so it follows the user's font scale.
		// It is applied later with COMPLEX_UNIT_PX, so it is not scaled twice.
		mTextSize = 15 * getResources().getDisplayMetrics().scaledDensity;
		// Converts 3 dp to whole pixels; for example, a density of 3 gives 9 px.
		mTabStrip.mIndicatorThickness = (int) (3 * density);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setTabWidth(int tabWidth) {
		mTabWidth = tabWidth;
		// Existing tabs are resized in place. Tabs created later by setViewPager read mTabWidth
		// instead.
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).getLayoutParams().width = tabWidth;
		}
		mTabStrip.requestLayout();
	}

	public void setSelectedIndicatorColors(int color) {
		mTabStrip.mIndicatorColor = color;
		mTabStrip.invalidate();
	}

	public void setClickListener(OnTabClickListener listener) {
		mClickListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// The tabs are rebuilt from scratch on each call, so a change in the adapter's page count
		// shows only after calling this again.
		mTabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so that each click handler turns the pager to its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setText(adapter.getPageTitle(i));
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
					if (mClickListener != null) {
						mClickListener.onClick();
					}
				}
			});
			// A width of 0 or less, which is also the default, lets each tab wrap its own title.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(mTabWidth > 0 ? mTabWidth
					: LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mTabStrip.mPosition = position;
				mTabStrip.mOffset = positionOffset;
				mTabStrip.invalidate();
				View tab = mTabStrip.getChildAt(position);
				if (tab != null) {
					// Centres the point under the indicator. For example, a tab with left 300 and
					// width 200, offset 0.5 and a scroller width of 1000 gives 300 + 100 - 400 =
					// 0; the scroller clamps anything below 0.
					scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
				}
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Also resets the offset to 0, so the indicator snaps fully onto the chosen tab.
				selectTab(position);
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Marks the pager's current page straight away, because no page event arrives until the
		// user scrolls.
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		mTabStrip.mPosition = position;
		mTabStrip.mOffset = 0;
		// Every child is cast to TextView, so the strip must hold only the tabs that setViewPager
		// creates.
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextColor(i == position ? mTextColorSelected : mTextColorNormal);
		}
		mTabStrip.invalidate();
	}

	public interface OnTabClickListener {
		void onClick();
	}

	/** The row of tabs; draws the indicator under the selected one. */
	private static class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private int mIndicatorColor = 0xFFFFFF00;
		private int mIndicatorThickness;
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; clearing this flag lets the indicator be
			// painted.
			setWillNotDraw(false);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View tab = getChildAt(mPosition);
			// When there is no tab at mPosition (no pager yet, or an empty adapter), nothing is
			// drawn.
			if (tab == null) {
				return;
			}
			// The bar slides by the pager's offset but keeps the current tab's width. For example,
			// offset 0.5 on a 200 px tab at 300 puts the bar's left edge at 400.
			float left = tab.getLeft() + mOffset * tab.getWidth();
			mPaint.setColor(mIndicatorColor);
			canvas.drawRect(left, getHeight() - mIndicatorThickness, left + tab.getWidth(), getHeight(), mPaint);
		}
	}
}
