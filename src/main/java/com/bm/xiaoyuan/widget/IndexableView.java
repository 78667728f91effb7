/*
 * Draws the letters A to Z and # in equal cells down its height and highlights the letter under
 * the finger. onTouchEvent maps the touch Y to a cell, stores it in mTouchIndex for onDraw, and
 * reports each newly reached letter to the listener once. Lifting or cancelling the touch clears
 * the highlight.
 */
package com.bm.xiaoyuan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters A to Z and #; touching or sliding over it reports each letter reached
 * to the listener.
 */
public class IndexableView extends View {
	/**
	 * There are 27 entries, and each one gets an equal share of the height.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnLettersUpdateListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is touched, and onDraw then highlights none.
	 */
	private int mTouchIndex = -1;

	public IndexableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text is 12 scaled pixels, so it follows the user's font size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListener(OnLettersUpdateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mTouchIndex ? 0xFFFF8800 : 0xFF666666);
			// The baseline sits half a text size below the cell's middle, which roughly centers
			// the glyph vertically.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The touch position maps to a cell. For example, with a height of 540 and y of 100:
			// 100 / 540 * 27 = 5.0, which gives "F".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// The index is clamped because a slide can continue above or below the view.
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// Moving within the same cell neither repeats the callback nor redraws.
			if (index != mTouchIndex) {
				mTouchIndex = index;
				if (mListener != null) {
					mListener.onLetterUpdate(LETTERS[index]);
				}
				invalidate();
			}
			break;
		default:
			// Any other action, such as UP or CANCEL, clears the highlight.
			mTouchIndex = -1;
			invalidate();
			break;
		}
		// The event is always consumed, so the view keeps receiving the MOVE events of the
		// gesture.
		return true;
	}

	public interface OnLettersUpdateListener {
		void onLetterUpdate(String letter);
	}
}
