/*
 * Shows each string of the list as the text of the tv view in an item_task_type row, relying on
 * BaseCommonAdapter to inflate and reuse the rows.
 */
package com.bm.xiaoyuan.adapter;

import android.content.Context;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.ViewHolder;

import java.util.List;

/**
 * The names of a task's types, one chip each.
 */
public class PersonTaskTypeAdapter extends BaseCommonAdapter<String> {

	public PersonTaskTypeAdapter(List<String> list, Context context) {
		super(context, list, R.layout.item_task_type);
	}

	@Override
	public void convert(ViewHolder helper, String item, int position) {
		helper.setText(R.id.tv, item);
	}
}
