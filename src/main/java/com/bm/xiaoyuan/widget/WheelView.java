/*
 * Implements a vertical picker that shows five rows of its adapter centered on mSelectedPosition.
 * onMeasure takes the row size from the first item. onLayout rebuilds the visible rows on every
 * pass, shifted by mDragOffset during a drag. On release, onTouchEvent rounds the drag to whole
 * rows and calls setSelection. A data change that shrinks the list pulls the selection back inside
 * it.
 */
package com.bm.xiaoyuan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

/**
 * A vertical picker wheel: five rows with the selected one in the middle; dragging it up or down
 * and letting go selects the row that comes to rest in the middle.
 */
public class WheelView extends TosAdapterView<Adapter> {
	private static final int VISIBLE_ROWS = 5;
	/**
	 * This is the alpha of every row except the selected one. setUnselectedAlpha takes effect at
	 * the next layout.
	 */
	private float mUnselectedAlpha;
	/**
	 * The value starts at 40 dp. onMeasure replaces it with the first item's measured height, and
	 * every row is assumed to be that tall.
	 */
	private int mItemHeight;
	/**
	 * The pixels the finger has moved since DOWN, positive downward. It is added to every row's
	 * top.
	 */
	private int mDragOffset;
	private float mDownY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUnselectedAlpha = 0.5f;
		mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// This observer keeps the selection and layout in step with later adapter changes.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// a shorter list (fewer days in the month) moves the selection onto its last item
				if (mSelectedPosition >= mAdapter.getCount()) {
					setSelection(Math.max(0, mAdapter.getCount() - 1));
				}
				requestLayout();
				invalidate();
			}
		});
		requestLayout();
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// Only item 0 is measured, so its width decides the wheel's width.
			View item = mAdapter.getView(0, null, this);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(generateDefaultLayoutParams());
			}
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = item.getMeasuredWidth();
			mItemHeight = item.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ROWS, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// All rows are discarded and fetched again from the adapter on each layout. No view is
		// passed for reuse.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int width = r - l;
		int centerTop = (b - t - mItemHeight) / 2;
		// One extra row is kept on each side of the five, so rows sliding in during a drag are
		// already present. With selection 10 the range is 7 to 13.
		int first = Math.max(0, mSelectedPosition - VISIBLE_ROWS / 2 - 1);
		int last = Math.min(mAdapter.getCount() - 1, mSelectedPosition + VISIBLE_ROWS / 2 + 1);
		for (int i = first; i <= last; i++) {
			View item = mAdapter.getView(i, null, this);
			addViewInLayout(item, -1, item.getLayoutParams() != null ? item.getLayoutParams()
					: generateDefaultLayoutParams(), true);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			// With a height of 200 and rows of 40, centerTop is 80. Row 9 with selection 10 sits
			// at 40, or at 60 while dragged 20 pixels down.
			int top = centerTop + (i - mSelectedPosition) * mItemHeight + mDragOffset;
			item.layout(0, top, width, top + mItemHeight);
			item.setAlpha(i == mSelectedPosition ? 1f : mUnselectedAlpha);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mDragOffset = (int) (event.getY() - mDownY);
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dragging down selects earlier rows. A drag of +50 with rows of 40 gives round(1.25)
			// = 1, so the selection moves from 10 to 9.
			int position = mSelectedPosition - Math.round((float) mDragOffset / mItemHeight);
			mDragOffset = 0;
			// A re-layout is requested here because setSelection skips it when the position does
			// not change, and the dragged rows must settle back.
			requestLayout();
			if (mAdapter != null && mAdapter.getCount() > 0) {
				setSelection(Math.max(0, Math.min(mAdapter.getCount() - 1, position)));
			}
			break;
		}
		return true;
	}
}
