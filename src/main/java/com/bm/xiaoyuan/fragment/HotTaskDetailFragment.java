/*
 * Shows one paged list of hot tasks for the type given in its arguments, in a pull-to-refresh
 * XListView. initData and onRefresh request page 1 under HOT_TASK, whose reply replaces the list;
 * onLoadMore advances currentPage and requests under HOT_TASK_LOAD_MORE, whose reply is appended.
 * done decides from each page's size whether loading more stays enabled, and a tap opens a video
 * or regular detail screen depending on the task's type.
 */
package com.bm.xiaoyuan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.activity.VideoTaskDetailActivity;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.CompanyTask;
import com.bm.xiaoyuan.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HotTaskDetailFragment
 * @Description: 热门任务详情
 */
public class HotTaskDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Read from the "type" argument, which HotTaskFragment sets to "1" through "4"; sent with
     * every list request.
     */
    private String type;
    private XListView lv_listView;
    /**
     * One list instance shared with the adapter; it is cleared and refilled in place so
     * notifyDataSetChanged sees the change.
     */
    private List<CompanyTask> list;
    private MyHotTaskDetailAdapter adapter;
    /**
     * Sent as pageno; reset to 1 on refresh and raised by one on each load-more.
     */
    private int currentPage = 1;

    @Override
    public void setTitleData() {

    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_task_detail, container, false);
        // Requires arguments; if getArguments returns null this call throws.
        type = getArguments().getString("type");
        lv_listView = (XListView) view.findViewById(R.id.lv_listView);
        lv_listView.setPullRefreshEnable(true);
        lv_listView.setXListViewListener(this);
        // The label shows the time of the last refresh, formatted by getTime.
        lv_listView.setRefreshTime(getTime());
        lv_listView.setOnItemClickListener(this);
        list = new ArrayList<>();
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("pageno", currentPage + "");
        httpRequest.postMap("https://server.example/app/task/getHotTaskList.json", this, params, ConstantKeys.HOT_TASK, true);
    }

    @Override
    public void done(String message, int requestCode, String json) {
        switch (requestCode) {
            case ConstantKeys.HOT_TASK: // 下拉刷新的数据，则替换list
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray array = obj.getJSONArray("tasks");
                    list.clear();
                    // A page of fewer than six tasks is treated as the last: four results turn
                    // pull and auto load off, six or more turn them on.
                    if (array.length() < 6) {
                        lv_listView.setPullLoadEnable(false);
                        lv_listView.setAutoLoadEnable(false);
                    } else {
                        lv_listView.setPullLoadEnable(true);
                        lv_listView.setAutoLoadEnable(true);
                    }
                    for (int j = 0; j < array.length(); j++) {
                        CompanyTask task = gson.fromJson(array.getString(j), CompanyTask.class);
                        list.add(task);
                    }
                    // The adapter is created on the first reply; later refreshes reuse it because
                    // list is the same object it was given.
                    if (adapter == null) {
                        adapter = new MyHotTaskDetailAdapter(mActivity, list, R.layout.layout_item_hot_task);
                        lv_listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Ends the pull-refresh state only when one is in progress, then stamps the
                    // new time.
                    if (lv_listView.isRefreshing()) {
                        lv_listView.stopRefresh();
                        lv_listView.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.HOT_TASK_LOAD_MORE:// 上拉加载的数据，则在list中追加数据
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray array = obj.getJSONArray("tasks");
                    // An empty page marks the end of the data and returns before the adapter
                    // update and stopLoadMore.
                    if (array.length() == 0) {
                        lv_listView.setNoData();
                        return;
                    }
                    for (int j = 0; j < array.length(); j++) {
                        CompanyTask task = gson.fromJson(array.getString(j), CompanyTask.class);
                        list.add(task);
                    }
                    // Assumes a HOT_TASK reply has already built the adapter.
                    adapter.notifyDataSetChanged();
                    if (lv_listView.isLodingMore()) {
                        lv_listView.stopLoadMore();
                        lv_listView.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list's header views, so they are subtracted: with one header, a tap
        // at position 1 opens list item 0.
        CompanyTask companyTask = list.get(position - lv_listView.getHeaderViewsCount());
        Bundle bundle = new Bundle();
        // Both detail screens receive the task id under "taskTypeId".
        bundle.putString("taskTypeId", companyTask.id);
        if ("1".equals(companyTask.type)) {// 视频类型的
            openActivity(VideoTaskDetailActivity.class, bundle);
        } else if ("2".equals(companyTask.type)) {
            openActivity(TaskDetailActivity.class, bundle);
        }
    }

    private String getTime() {
        // Month and day, then 24-hour hours and minutes of the current moment.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 and uses HOT_TASK, so its reply replaces the list rather
        // than appending.
        currentPage = 1;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("pageno", currentPage + "");
        httpRequest.postMap("https://server.example/app/task/getHotTaskList.json", this, params, ConstantKeys.HOT_TASK, true);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the first load-more after a refresh asks for page 2.
        currentPage++;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("pageno", currentPage + "");
        httpRequest.postMap("https://server.example/app/task/getHotTaskList.json", this, params, ConstantKeys.HOT_TASK_LOAD_MORE, true);
    }

    class MyHotTaskDetailAdapter extends BaseCommonAdapter {

        public MyHotTaskDetailAdapter(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            // Reads the row from the fragment's list, the same list passed in as mDatas, rather
            // than from item.
            CompanyTask companyTask = list.get(position);
            ImageView iv_pic = helper.getView(R.id.iv_pic);
            ImageView iv_companyLogo = helper.getView(R.id.iv_companyLogo);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_time = helper.getView(R.id.tv_time);
            TextView tv_release = helper.getView(R.id.tv_release);
            TextView tv_person_number = helper.getView(R.id.tv_person_number);
            TextView tv_price = helper.getView(R.id.tv_price);
            // Both images load through the shared ImageLoader with the app-wide display options.
            ImageLoader.getInstance().displayImage(companyTask.logo, iv_pic, myApp.options);
            ImageLoader.getInstance().displayImage(companyTask.companyLogo, iv_companyLogo, myApp.options);
            tv_name.setText(companyTask.taskName);
            tv_time.setText("发布时间:" + companyTask.createDate);
            tv_release.setText(companyTask.companyName);
            tv_person_number.setText("参与人数：" + companyTask.participationCount);
            tv_price.setText(companyTask.money);
        }
    }
}
