/*
 * Builds and shows the app's dialogs from an Activity's layout inflater, one method per dialog
 * kind, and each method puts a new instance into the single shared dialog field. Buttons that act
 * are wired to the caller's listener. Cancel buttons are wired to this manager, whose onClick
 * dismisses whatever dialog the field holds at that moment. Because every show method overwrites
 * the field, disMissDialog and cancel reach only the most recently shown dialog. The two timed
 * text dialogs capture their own instance, so their delayed dismiss still closes the right one.
 */
package com.bm.xiaoyuan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bm.xiaoyuan.R;

/**
 * 处理所有展示出来的Dialog
 *
 */
public class DialogManager implements View.OnClickListener {
    /**
     * Single shared instance, created lazily by getInstance and kept for the life of the process.
     */
    private static DialogManager mDialogManager;

    /**
     * Most recently shown dialog; each show method replaces it without dismissing the previous
     * one.
     */
    private Dialog dialog;

    /**
     * The outer null test skips locking once the instance exists; the inner test, under the class
     * lock, stops a second instance when two threads both saw null.
     */
    public static DialogManager getInstance() {

        if (mDialogManager == null) {
            synchronized (DialogManager.class) {
                if (mDialogManager == null) {
                    mDialogManager = new DialogManager();
                }
            }
        }

        return mDialogManager;
    }

    /**
     * Activity passed to the latest show call, held by the singleton until the next show call
     * replaces it.
     */
    private Activity mActivity;

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private DialogManager() {
    }

    /**
     * Bottom-aligned sheet: upload goes to the caller's listener, cancel closes the sheet through
     * onClick.
     */
    public void showAddPicDialog(Activity ac, View.OnClickListener listener) {
        mActivity = ac;
        dialog = new FullScreenWidthDialog(mActivity, R.style.myDialogStyle);
        Window window = dialog.getWindow();
        // Must run before setContentView, because a Window rejects feature requests once content
        // has been set.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View view = ac.getLayoutInflater().inflate(R.layout.layout_dialog_addpic, null, false);
        dialog.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The view is already inflated, so these lookups work even though they come after show.
        Button btn_upload = (Button) view.findViewById(R.id.btn_upload);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_upload.setOnClickListener(listener);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * Camera and gallery share one listener, which must tell them apart by the clicked view, for
     * example by v.getId().
     */
    public void showAddPicFromCameraAndGalleryDialog(Activity ac, View.OnClickListener listener) {
        mActivity = ac;
        dialog = new FullScreenWidthDialog(mActivity, R.style.myDialogStyle);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View view = ac.getLayoutInflater().inflate(R.layout.layout_dialog_addpic_from_cameraandgallery, null, false);
        dialog.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
        Button btn_gallery = (Button) view.findViewById(R.id.btn_gallery);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_camera.setOnClickListener(listener);
        btn_gallery.setOnClickListener(listener);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * The three share targets all go to the caller's listener; cancel is the only view this
     * manager handles itself.
     */
    public void showShareDialog(Activity ac, View.OnClickListener listener) {
        mActivity = ac;
        dialog = new FullScreenWidthDialog(mActivity, R.style.myDialogStyle);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View view = ac.getLayoutInflater().inflate(R.layout.layout_popup_share, null, false);
        dialog.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView tv_wechat = (TextView) view.findViewById(R.id.tv_wechat);
        TextView tv_wechat_circle = (TextView) view.findViewById(R.id.tv_wechat_circle);
        TextView tv_sina_weibo = (TextView) view.findViewById(R.id.tv_sina_weibo);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        tv_wechat.setOnClickListener(listener);
        tv_wechat_circle.setOnClickListener(listener);
        tv_sina_weibo.setOnClickListener(listener);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * Centered confirm dialog showing the given text; it uses a plain Dialog, not
     * FullScreenWidthDialog like the bottom sheets.
     */
    public void showConfirmPay(Activity ac, View.OnClickListener listener, String content) {
        mActivity = ac;
        dialog = new Dialog(mActivity, R.style.myDialogStyle);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View inflate = ac.getLayoutInflater().inflate(R.layout.dialog_confirm_pay, null, false);
        Button btn_confirm = (Button) inflate.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
        TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        tv_content.setText(content);

        btn_confirm.setOnClickListener(listener);
        btn_cancel.setOnClickListener(this);

        dialog.setContentView(inflate);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The content string becomes the label of btn_phone, and clicks on that button go to the
     * caller's listener.
     */
    public void callPhone(Activity ac, View.OnClickListener listener, String content) {
        mActivity = ac;
        dialog = new Dialog(mActivity, R.style.myDialogStyle);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View inflate = ac.getLayoutInflater().inflate(R.layout.dialog_call_phone, null, false);
        Button btn_phone = (Button) inflate.findViewById(R.id.btn_phone);
        Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);

        btn_phone.setText(content);
        btn_phone.setOnClickListener(listener);
        btn_cancel.setOnClickListener(this);

        dialog.setContentView(inflate);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /*******************************************************************
     * 展示一段文字在中间 , 4s消失
     */
    public void showTextDialog(Activity ac, String content) {
        mActivity = ac;
        dialog = new Dialog(mActivity, R.style.myDialogStyle);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View inflate = ac.getLayoutInflater().inflate(R.layout.dialog_text, null, false);

        TextView tv_text = (TextView) inflate.findViewById(R.id.tv_text);
        tv_text.setText(content);

        dialog.setContentView(inflate);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Captures this instance, so if another show method replaces the field within the 4
        // seconds, the timer still dismisses this dialog and not the newer one.
        final Dialog shown = dialog;
        // The Handler binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, normally the UI thread.
        final Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                shown.dismiss();
            }
        };
        // 4000 ms after show, the captured dialog is dismissed whether or not the user already
        // closed it.
        h.postDelayed(r, 4000);
    }

    /**
     * Same flow as showTextDialog with the gray-background layout, including the captured instance
     * and the 4 second dismiss.
     */
    public void showTextGrayBgDialog(Activity ac, String content) {
        mActivity = ac;
        dialog = new Dialog(mActivity, R.style.myDialogStyle);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View inflate = ac.getLayoutInflater().inflate(R.layout.dialog_gray_bg_text, null, false);

        TextView tv_text = (TextView) inflate.findViewById(R.id.tv_text);
        tv_text.setText(content);

        dialog.setContentView(inflate);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final Dialog shown = dialog;
        final Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                shown.dismiss();
            }
        };
        h.postDelayed(r, 4000);
    }


    //选择支付方式对话框
    public void showPayDialog(Activity ac, View.OnClickListener listener) {
        // No cancel button is wired and picking an option does not dismiss anything here, so the
        // dialog closes only if the caller's listener calls disMissDialog or the user touches
        // outside it.
        this.mActivity = ac;

        this.dialog = new Dialog(this.mActivity, R.style.myDialogStyle);

        Window dialogWindow = this.dialog.getWindow();

        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);

        View inflate = this.mActivity.getLayoutInflater().inflate(R.layout.layout_dialog_payway, null, false);

        this.dialog.setContentView(inflate);

        dialogWindow.setGravity(Gravity.CENTER);

        this.dialog.setCanceledOnTouchOutside(true);

        this.dialog.show();

        TextView tv_alipay = (TextView) inflate.findViewById(R.id.tv_alipay);

        TextView tv_wechat_pay = (TextView) inflate.findViewById(R.id.tv_wechat_pay);

        tv_alipay.setOnClickListener(listener);

        tv_wechat_pay.setOnClickListener(listener);
    }

    /**
     * Shared by every cancel button; the clicked view is ignored and the current dialog field is
     * dismissed.
     */
    @Override
    public void onClick(View v) {
        disMissDialog();
    }

    /**
     * The null check covers a call made before any show method has run; isShowing skips a dialog
     * already closed by the timer or by an outside touch.
     */
    public void disMissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
