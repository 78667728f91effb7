/*
 * Makes the pull-to-refresh list measure all of its rows, so it can sit inside a ScrollView.
 */
package com.bm.xiaoyuan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView that measures all its rows, for use inside a ScrollView.
 */
public class XFullHeightListView extends XListView {

	public XFullHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an AT_MOST height, every row is measured and summed. The shift keeps the value
		// within the size bits of a MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
