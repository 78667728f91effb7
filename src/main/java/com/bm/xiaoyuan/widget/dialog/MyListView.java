/*
 * Only holds a callback type that reports a scroll distance as a float.
 */
package com.bm.xiaoyuan.widget.dialog;

public class MyListView {

	public interface OnListViewScrollListener {
		void scrolling(float distance);
	}
}
