package com.bm.xiaoyuan.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnListViewScrollListener {
		void scrolling(float distance);
	}
}
