/*
 * Fills each grid cell of item_gridview_task_image with the image at the given address. The image
 * is loaded through the shared ImageLoader with App's display options, which cache in memory and
 * on disk. App.onCreate must have run first, since it sets up the loader and those options.
 */
package com.bm.xiaoyuan.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a task, by their addresses, in a grid.
 */
public class PersonTaskImageAdapter extends BaseCommonAdapter<String> {

	public PersonTaskImageAdapter(List<String> list, Context context) {
		super(context, list, R.layout.item_gridview_task_image);
	}

	@Override
	public void convert(ViewHolder helper, String item, int position) {
		ImageView iv = helper.getView(R.id.item_task_image);
		ImageLoader.getInstance().displayImage(item, iv, App.getInstance().options);
	}
}
