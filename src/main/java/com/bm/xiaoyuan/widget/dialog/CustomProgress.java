/*
 * Builds a loading dialog from a fixed style and layout and shows it in one call. The dialog comes
 * back already on screen, so the caller must keep the returned instance in order to dismiss it
 * later.
 */
package com.bm.xiaoyuan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bm.xiaoyuan.R;

/**
 * 网络请求时的加载框
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 显示加载框，message为空时只显示转圈
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
        dialog.setContentView(R.layout.dg_progress_custom);
        TextView tv_message = (TextView) dialog.findViewById(R.id.message);
        // TextUtils.isEmpty treats null and "" alike. In both cases the view is set to GONE, which
        // also frees its space instead of leaving a blank gap under the progress view.
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
        } else {
            tv_message.setText(message);
        }
        dialog.setCancelable(cancelable);
        // cancelListener may be null. With cancelable false, the back key and outside taps do not
        // cancel the dialog, so the listener runs only on an explicit cancel().
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
