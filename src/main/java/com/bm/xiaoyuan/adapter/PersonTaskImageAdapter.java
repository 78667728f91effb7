package com.bm.xiaoyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a task, by their addresses, in a grid.
 */
public class PersonTaskImageAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;

	public PersonTaskImageAdapter(List<String> list, Context context) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_task_image, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_task_image);
		ImageLoader.getInstance().displayImage(mList.get(position), iv, App.getInstance().options);
		return convertView;
	}
}
