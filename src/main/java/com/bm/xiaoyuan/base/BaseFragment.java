/*
 * Provides the base fragment for screens that talk to the server. onCreate casts the host activity
 * to BaseFragmentActivity, caches the App, and builds a MyBaseService and a Gson for subclasses.
 * The lifecycle then calls the subclass hooks in a fixed order: setTitleData, then getContentView
 * during onCreateView, then initData during onActivityCreated. The class implements
 * ServiceResponseCallback, so subclasses can pass this to httpRequest calls. done is empty and
 * left for subclasses; error shows a dialog for one exact server message and a toast for anything
 * else.
 */
package com.bm.xiaoyuan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.volley.ServiceResponseCallback;
import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.google.gson.Gson;

import java.lang.reflect.Field;

/**
 * 碎片基类
 */
public abstract class BaseFragment extends Fragment implements ServiceResponseCallback {
    protected BaseFragmentActivity mActivity;
    public MyBaseService httpRequest;
    protected App myApp;
    public Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException if the host is not a BaseFragmentActivity, and every
        // title-bar helper below depends on mActivity being set here.
        mActivity = (BaseFragmentActivity) getActivity();
        myApp = (App) mActivity.getApplication();
        // The service is bound to the host activity, so its progress dialog and toasts appear over
        // that activity.
        httpRequest = new MyBaseService(mActivity);
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置标题栏数据
        setTitleData();
        // setTitleData runs before the subclass inflates its view, so it can only work on the
        // activity's shared title bar, not on the fragment's own views.
        return getContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化数据
        initData(savedInstanceState);
    }

    /*** 接口回调函数 */
    @Override
    public void done(String message, int what, String data_json) {
    }

    /**
     * The match is exact on the whole message text. Any other server message, including a slightly
     * different wording of the same one, falls through to a long toast.
     */
    @Override
    public void error(String error_json) {
        if("免费任务一天只能发一次".equals(error_json)){
            DialogManager.getInstance().showTextDialog(mActivity,"您今天已经发布1次任务了哦，等到明天再发吧~~");
        }else {
            ToastUtil.showLong(mActivity, error_json);
        }
    }

    /*** 子类要实现的方法 */
    public abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    public abstract void setTitleData();

    /**
     * Resets the activity's shared title bar so that only the center title is visible. The side
     * texts, both right image buttons and the search frame become INVISIBLE and keep their space,
     * while ll_right becomes GONE. Subclasses call this from setTitleData and then reveal only
     * what they need.
     */
    protected void initTitleData() {
        mActivity.findTextViewById(R.id.tv_left).setVisibility(View.INVISIBLE);
        mActivity.findTextViewById(R.id.tv_right).setVisibility(View.INVISIBLE);

        mActivity.findTextViewById(R.id.tv_center).setVisibility(View.VISIBLE);

        mActivity.findImageButtonById(R.id.ib_right).setVisibility(View.INVISIBLE);
        mActivity.findImageButtonById(R.id.ib_right_second).setVisibility(View.INVISIBLE);

        mActivity.findRelativeLayoutById(R.id.rl_search_frame).setVisibility(View.INVISIBLE);

        mActivity.findLinearLayoutById(R.id.ll_right).setVisibility(View.GONE);
    }

    /**
     * After super.onDetach, this clears the support Fragment's private mChildFragmentManager field
     * by reflection, so a later attach builds a new child manager rather than reusing the one tied
     * to the old activity. If the library has no such field, the exception is only printed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent uses the host activity as its context and is started through the fragment.
     */
    public void openActivity(Class<? extends Activity> ActivityClass) {
        Intent intent = new Intent(mActivity, ActivityClass);
        startActivity(intent);
    }

    /**
     * The bundle's entries are copied into the intent extras before the activity starts.
     */
    public void openActivity(Class<? extends Activity> ActivityClass, Bundle b) {
        Intent intent = new Intent(mActivity, ActivityClass);
        intent.putExtras(b);
        startActivity(intent);
    }
}
