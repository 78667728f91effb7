/*
 * Supplies one centred, black, 18sp line of text for each string given to setData. Until setData
 * is called the count is 0, and each setData call refreshes the attached view.
 */
package com.bm.xiaoyuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.xiaoyuan.util.DensityUtils;

import java.util.List;

/**
 * The texts of one picker wheel, one centred line each.
 */
public class NumberAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;

	public NumberAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries the padding and styling, so only new views are styled,
		// while the text is set on every call.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			textView.setPadding(0, DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(Color.BLACK);
		}
		textView.setText(mList.get(position));
		return textView;
	}
}
