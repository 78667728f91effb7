/*
 * Base screen for the app. onCreate sets up the App reference, a MyBaseService built on this
 * activity, a Gson, and registration with ActivityTaskManager; onDestroy removes that
 * registration. Screens call contentView to place their layout under the shared title bar, then
 * call setTitleName. Replies reach them through the done and error callbacks, which they may
 * override.
 */
package com.bm.xiaoyuan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.volley.ServiceResponseCallback;
import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ActivityTaskManager;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.util.ToastUtil;
import com.google.gson.Gson;

/**
 * Activity基类：公共标题栏、网络请求、页面跳转
 */
public class BaseFragmentActivity extends FragmentActivity implements ServiceResponseCallback {
    public MyBaseService httpRequest;
    protected App myApp;
    public Gson gson;
    // 标题栏左边的返回按钮
    protected ImageButton ib_left;
    // 标题栏中间的标题
    protected TextView tv_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myApp, httpRequest and gson stay null until this runs, so subclasses call super.onCreate
        // first.
        myApp = (App) getApplication();
        httpRequest = new MyBaseService(this);
        gson = new Gson();
        ActivityTaskManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTaskManager.getInstance().deleteActivity(this);
    }

    /**
     * 把页面布局放到公共标题栏下面
     */
    public void contentView(int layoutId) {
        // The shell layout is set first and the page layout is inflated into its ll_content, so
        // ib_left and tv_center exist only after this call; calling setTitleName before
        // contentView would hit a null tv_center.
        setContentView(R.layout.simple_ac_base);
        LinearLayout ll_content = findLinearLayoutById(R.id.ll_content);
        getLayoutInflater().inflate(layoutId, ll_content);
        ib_left = findImageButtonById(R.id.ib_left);
        tv_center = findTextViewById(R.id.tv_center);
        ib_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through clickLeft lets a subclass replace the default finish.
                clickLeft();
            }
        });
    }

    public void setTitleName(String title) {
        tv_center.setText(title);
    }

    /**
     * 标题栏左边按钮，默认关闭页面
     */
    public void clickLeft() {
        finish();
    }

    public TextView findTextViewById(int id) {
        // These helpers cast without checking, so an id that belongs to another view type throws
        // ClassCastException.
        return (TextView) findViewById(id);
    }

    public ImageButton findImageButtonById(int id) {
        return (ImageButton) findViewById(id);
    }

    public RelativeLayout findRelativeLayoutById(int id) {
        return (RelativeLayout) findViewById(id);
    }

    public LinearLayout findLinearLayoutById(int id) {
        return (LinearLayout) findViewById(id);
    }

    public EditText findEditTextById(int id) {
        return (EditText) findViewById(id);
    }

    public ImageView findImageViewById(int id) {
        return (ImageView) findViewById(id);
    }

    public void openActivity(Class<? extends Activity> ActivityClass) {
        Intent intent = new Intent(this, ActivityClass);
        startActivity(intent);
    }

    public void openActivity(Class<? extends Activity> ActivityClass, Bundle b) {
        Intent intent = new Intent(this, ActivityClass);
        // The bundle's extras are copied into the intent, so the target reads them through
        // getIntent().
        intent.putExtras(b);
        startActivity(intent);
    }

    /*** 接口回调函数 */
    @Override
    public void done(String message, int what, String data_json) {
    }

    /**
     * done does nothing by default, so a screen must override it to see any reply; screens that
     * don't override error show the received text as a long toast.
     */
    @Override
    public void error(String error_json) {
        ToastUtil.showLong(this, error_json);
    }
}
