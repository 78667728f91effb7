/*
 * Adds page titles to the fragment pager it extends. The title at a position is the typeName of
 * the type at the same index, so the types must be in the same order as the fragments and at least
 * as many.
 */
package com.bm.xiaoyuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bm.xiaoyuan.bean.TaskType;

import java.util.List;

/**
 * The home pager: one page per task type, titled with the type's name.
 */
public class HomeFragmentAdatper extends ShoppingMallAdatper {

	private List<TaskType> mTypes;

	public HomeFragmentAdatper(FragmentManager fm, List<Fragment> list, List<TaskType> types) {
		super(fm, list);
		mTypes = types;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTypes.get(position).typeName;
	}
}
