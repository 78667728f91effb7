/*
 * Provides the base for adapter views that keep one selected position. Subclasses supply
 * setAdapter and the drawing, and read mAdapter and mSelectedPosition directly. setSelection is
 * the single place where the selection changes and the listener is told.
 */
package com.bm.xiaoyuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view that shows an adapter's items and keeps one of them selected; a change of the selected
 * position is reported to the OnItemSelectedListener.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {
	protected T mAdapter;
	/**
	 * The value starts at 0. setSelection does no bounds check, so callers clamp it themselves.
	 */
	protected int mSelectedPosition;
	private OnItemSelectedListener mOnItemSelectedListener;

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public void setSelection(int position) {
		// Setting the same position again neither re-lays out nor notifies.
		if (position == mSelectedPosition) {
			return;
		}
		mSelectedPosition = position;
		requestLayout();
		invalidate();
		if (mOnItemSelectedListener != null) {
			// No view is passed, and the position also serves as the id.
			mOnItemSelectedListener.onItemSelected(this, null, position, position);
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}
}
