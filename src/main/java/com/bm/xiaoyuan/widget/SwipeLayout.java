/*
 * Implements a swipe-to-delete row with two children. mOffset, the number of pixels the content is
 * shifted left, is the shared state: touch drags set it, slideTo animates it, and placeChildren
 * lays both children out from it. onInterceptTouchEvent takes over a gesture once it is clearly
 * horizontal, and onTouchEvent then drags and on release snaps open or shut. The listener hears
 * the start, drag, end and click events.
 */
package com.bm.xiaoyuan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row of two children: the first (the delete button) lies at the right edge under the second
 * (the content). Dragging the content left reveals the delete button; a tap on it calls
 * onDeleteClick, a tap on the content calls onContentClick, or closes the row when it is open.
 */
public class SwipeLayout extends FrameLayout {
	private View mContentView;
	private View mDeleteView;
	/**
	 * The range is 0 (closed) to the delete view's width (fully open).
	 */
	private int mOffset;
	private boolean mEnable = true;
	private OnSwipeLayoutListener mListener;
	private float mDownX;
	private float mDownY;
	/**
	 * The X of the previous event, so that each move adds only its own delta.
	 */
	private float mLastX;
	private final int mTouchSlop;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child order in XML matters: the second child is drawn on top, so it covers the
		// delete view while closed.
		mDeleteView = getChildAt(0);
		mContentView = getChildAt(1);
		mContentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOffset > 0) {
					close();
				} else if (mListener != null) {
					mListener.onContentClick();
				}
			}
		});
		mDeleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row closes at once, without animation, before the listener may remove or
				// rebind it.
				shut();
				if (mListener != null) {
					mListener.onDeleteClick();
				}
			}
		});
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	/** Set each time the row is bound to a line, which shows closed. */
	public void setListener(OnSwipeLayoutListener listener) {
		mListener = listener;
		// Binding closes the row, so a recycled row never appears open for a different line.
		shut();
	}

	/** Shows the row closed at once. */
	private void shut() {
		mOffset = 0;
		// The row is redrawn through onLayout, which calls placeChildren with the new offset.
		requestLayout();
	}

	/** Slides the row shut; onClose follows when it is shut. */
	public void close() {
		if (mListener != null && mOffset > 0) {
			mListener.onStartClose(this);
		}
		slideTo(0);
	}

	private void slideTo(final int target) {
		// The animation runs for 200 ms from the current offset, so it also works when a drag is
		// released midway.
		ValueAnimator animator = ValueAnimator.ofInt(mOffset, target).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Integer) animation.getAnimatedValue();
				// Layout happens directly on each frame, without requestLayout, to avoid a full
				// layout pass.
				placeChildren();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mListener == null) {
					return;
				}
				if (target == 0) {
					mListener.onClose(SwipeLayout.this);
				} else {
					mListener.onOpen(SwipeLayout.this);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		placeChildren();
	}

	private void placeChildren() {
		int w = getWidth();
		// The content moves left by mOffset. With a width of 400, a delete width of 80 and an
		// offset of 80, the content spans -80 to 320, which uncovers the delete view at 320 to
		// 400.
		mContentView.layout(-mOffset, 0, w - mOffset, mContentView.getMeasuredHeight());
		mDeleteView.layout(w - mDeleteView.getMeasuredWidth(), 0, w, mDeleteView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// mLastX is reset here so that the first drag delta is measured from the down point.
			mLastX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// A drag counts as a swipe only past the touch slop and only when it is more
			// horizontal than vertical, so vertical list scrolling still works.
			if (mEnable && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				// The parent list is stopped from intercepting the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (mListener != null) {
					if (mOffset == 0) {
						mListener.onStartOpen(this);
					} else {
						mListener.onStartClose(this);
					}
				}
				mLastX = ev.getX();
				// Returning true steals the gesture from the children, so the following events go
				// to onTouchEvent and no click fires.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moving left increases the offset, clamped to the 0 to delete-width range. At offset
			// 70 with a delete width of 80, a further 20-pixel drag left stops at 80.
			mOffset = Math.max(0, Math.min(mDeleteView.getWidth(), mOffset + (int) (mLastX - ev.getX())));
			mLastX = ev.getX();
			placeChildren();
			if (mListener != null) {
				mListener.onDraging(this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row snaps to the nearer end. With a delete width of 80, an offset of 41 opens
			// the row and an offset of 40 closes it.
			slideTo(mOffset > mDeleteView.getWidth() / 2 ? mDeleteView.getWidth() : 0);
			break;
		}
		return true;
	}

	/**
	 * onStartOpen or onStartClose fires when a swipe begins, onDraging fires on each drag step,
	 * and onOpen or onClose fires when an animation ends.
	 */
	public interface OnSwipeLayoutListener {
		void onClose(SwipeLayout mSwipeLayout);

		void onOpen(SwipeLayout mSwipeLayout);

		void onDraging(SwipeLayout mSwipeLayout);

		void onStartClose(SwipeLayout mSwipeLayout);

		void onStartOpen(SwipeLayout mSwipeLayout);

		void onContentClick();

		void onDeleteClick();
	}
}
