package com.bm.xiaoyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.xiaoyuan.R;

import java.util.List;

/**
 * The type names of a task, one tag each in a grid.
 */
public class PersonTaskTypeAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;

	public PersonTaskTypeAdapter(List<String> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_type, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv)).setText(mList.get(position));
		return convertView;
	}
}
