/*
 * Stretches a themed dialog's window to the full screen width while letting its height follow the
 * content.
 */
package com.bm.xiaoyuan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Dialog whose window spans the full width of the screen.
 */
public class FullScreenWidthDialog extends Dialog {

	public FullScreenWidthDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the window is set up. Without zero padding, the decor would
		// inset the content even at MATCH_PARENT width.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
