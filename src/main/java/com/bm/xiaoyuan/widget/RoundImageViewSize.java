/*
 * Makes a round image view square by measuring its height equal to its width.
 */
package com.bm.xiaoyuan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RoundImageView kept square: its height follows its width.
 */
public class RoundImageViewSize extends RoundImageView {

	public RoundImageViewSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured height from super is discarded, whatever the height spec asked for.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
