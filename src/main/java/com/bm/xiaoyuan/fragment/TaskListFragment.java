/*
 * Shows a paged list of tasks whose source and status label depend on the "type" string in the
 * fragment's arguments. Types starting "我的接单" post to one endpoint with request codes my_receiving
 * and my_receiving_more, and types starting "我的任务" post to another with my_task and my_task_more.
 * onStart and onRefresh ask for page 1 and onLoadMore for the next page, six rows at a time.
 * done() receives the responses: a first page builds a new list and adapter, and a later page
 * appends to that same list. So a first-page response must arrive before any load-more response,
 * and onItemClick reads rows from the list these responses fill.
 */
package com.bm.xiaoyuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.PayWayActivity;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.activity.VideoTaskDetailActivity;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MyTaskItem;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ScreenUtils;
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

public class TaskListFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Pull-to-refresh list built in getContentView; done() and onItemClick use it, so the view
     * must exist before any response arrives.
     */
    private XListView lv_listView;

    /**
     * Adapter set by the my_receiving first page; the my_receiving_more case calls
     * notifyDataSetChanged on it after appending rows.
     */
    private TaskListAdapter adatper;

    /**
     * Adapter set by the my_task first page and notified by the my_task_more case, like the
     * adapter above for the other endpoint.
     */
    private TaskListAdapter adapter2;

    /**
     * Read again from the arguments before every request and in onStart; it chooses the endpoint
     * and its "type" field, the status label in each row and what a tap opens.
     */
    private String type;

    /**
     * Replaced by a new list on every first-page response and shared with the adapter built then;
     * load-more responses append to it and onItemClick indexes into it.
     */
    private List<MyTaskItem> myTaskItemList;

    /**
     * Page number sent as "pageno"; onStart and onRefresh reset it to 1 and onLoadMore adds 1
     * before asking, so after a start and two load-mores it is 3 and the request carries "3".
     */
    private int currentPage = 1;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public View getContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout and sets up pull-to-refresh; pull-up loading is left for done()
        // to switch on once it knows how many rows page 1 returned.
        View view = inflater.inflate(R.layout.fragment_hot_task_detail, container,false);
        lv_listView = (XListView) view.findViewById(R.id.lv_listView);
        lv_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Seeds the list's last-refreshed label with the current time before any data has loaded.
        lv_listView.setRefreshTime(getTime());
        // Adds a blank spacer below the last row, as wide as the screen and 6dp high, as a row
        // that can't be tapped.
        View footerView1 = new View(getActivity());
        footerView1.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils
                .getScreenWidth(), DensityUtils.dp2px(6)));
        lv_listView.addFooterView(footerView1, null, false);
        lv_listView.setPullRefreshEnable(true);
        // Routes pull-down to onRefresh and pull-up or automatic load to onLoadMore on this
        // fragment.
        lv_listView.setXListViewListener(this);
        lv_listView.setRefreshTime(getTime());
        lv_listView.setOnItemClickListener(this);
        return view;
    }
    private String getTime() {
        // Formats the current moment as two-digit month and day plus 24-hour time, following the
        // "MM-dd HH:mm" pattern, for the list's last-refreshed label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void setTitleData() {
    }


    @Override
    public void onRefresh() {
        currentPage = 1;
        type = getArguments().getString("type");
        if (type.equals("我的接单1")) {
            // LinkedHashMap keeps the parameters in insertion order: userkey, type, pageno, limit.
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "1");
            params.put("pageno", "1");
            // The limit of 6 must match the 6 that done() compares against when it decides whether
            // more pages may exist.
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }
        if (type.equals("我的接单2")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "2");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }
        if (type.equals("我的接单3")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "3");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }
        if (type.equals("我的接单4")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "4");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }
        if (type.equals("我的任务1")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "1");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务2")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "2");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务3")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "3");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务4")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "4");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务5")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "5");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the first load-more after page 1 sends pageno "2".
        currentPage += 1;
        type = getArguments().getString("type");
        if (type.equals("我的接单1")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "1");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving_more, true);
        }
        if (type.equals("我的接单2")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "2");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving_more, true);
        }
        if (type.equals("我的接单3")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "3");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving_more, true);
        }
        if (type.equals("我的接单4")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "4");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving_more, true);
        }
        if (type.equals("我的任务1")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "1");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task_more, true);
        }
        if (type.equals("我的任务2")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "2");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task_more, true);
        }
        if (type.equals("我的任务3")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "3");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task_more, true);
        }
        if (type.equals("我的任务4")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "4");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task_more, true);
        }
        if (type.equals("我的任务5")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "5");
            params.put("pageno", "" + currentPage);
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task_more, true);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        currentPage = 1;
        type = getArguments().getString("type");
        if (type.equals("我的接单1")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "1");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }
        if (type.equals("我的接单2")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "2");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }
        if (type.equals("我的接单3")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "3");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }
        if (type.equals("我的接单4")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "4");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyReceiveTask.json", this, params, ConstantKeys.my_receiving, true);
        }

        if (type.equals("我的任务1")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "1");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务2")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "2");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务3")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "3");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务4")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "4");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
        if (type.equals("我的任务5")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userkey", myApp.getLoginUser().userkey);
            params.put("type", "5");
            params.put("pageno", "1");
            params.put("limit", 6 + "");
            httpRequest.postMap("https://api.taskapp.example/service/task/getMyTask.json", this, params, ConstantKeys.my_task, true);
        }
    }

    class TaskTag {
        int tag;
        String name;

        TaskTag(int tag, String name) {
            this.tag = tag;
            this.name = name;
        }
    }

    /**
     * Binds MyTaskItem rows into layout_item_task. It keeps a reference to the list it was given,
     * which is the same list done() appends to on load-more, so notifyDataSetChanged shows the new
     * rows.
     */
    class TaskListAdapter<T> extends BaseCommonAdapter<MyTaskItem> {

        private List<MyTaskItem> list;

        public TaskListAdapter(Context context, List<MyTaskItem> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
            this.list = list;
        }

        @Override
        public void convert(ViewHolder helper, MyTaskItem item, int position) {
            super.convert(helper, item, position);
            View view = helper.getConvertView();
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView tv_release = (TextView) view.findViewById(R.id.tv_release);
            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
            TextView tv_person_number = (TextView) view.findViewById(R.id.tv_person_number);

            // The status label depends on which tab this list belongs to
            if (type.equals("我的接单1") || type.equals("我的任务1")) {
                tv_person_number.setText("待接单");
            }
            if (type.equals("我的接单2") || type.equals("我的任务2")) {
                tv_person_number.setText("待确认");
            }
            if (type.equals("我的接单3") || type.equals("我的任务3")) {
                tv_person_number.setText("待评价");
            }
            if (type.equals("我的接单4") || type.equals("我的任务4")) {
                tv_person_number.setText("交易完成");
            }
            // Only the "我的任务" list has a fifth type. A type that matches no branch leaves the
            // label text as the layout or a reused row left it.
            if (type.equals("我的任务5")) {
                tv_person_number.setText("未支付");

            }

            // Loads the logo through Universal Image Loader with the app-wide display options kept
            // on myApp.
            ImageLoader.getInstance().displayImage(list.get(position).getLogo(), iv_pic, myApp.options);
            tv_name.setText(list.get(position).getTaskName());
            tv_time.setText(list.get(position).getStartDate());
            tv_release.setText(list.get(position).getContent());
            tv_money.setText(list.get(position).getMoney());
        }
    }

    @Override
    public void done(String message, int requestCode, String result) {
        switch (requestCode) {
            case ConstantKeys.my_receiving: {
                try {
                    JSONArray tasks = new JSONObject(result).getJSONArray("tasks");
                    // A fresh list is created here, so the adapter built below never shares rows
                    // with the previous one.
                    myTaskItemList = new ArrayList<MyTaskItem>();
                    myTaskItemList.clear();
                    // Fewer than a page of 6 rows turns off both pull-up and automatic load-more.
                    // The list is then treated as complete.
                    if (tasks.length() < 6) {
                        lv_listView.setPullLoadEnable(false);
                        lv_listView.setAutoLoadEnable(false);

                    } else {
                        lv_listView.setPullLoadEnable(true);
                        lv_listView.setAutoLoadEnable(true);
                    }
                    for (int i = 0; i < tasks.length(); i++) {
                        // Each element is taken back as a JSON string and turned into a MyTaskItem
                        // by gson.
                        MyTaskItem myTaskItem = gson.fromJson(tasks.getString(i), MyTaskItem.class);
                        myTaskItemList.add(myTaskItem);
                    }
                    // Each first page sets a new adapter over the fresh list and keeps it for load-more.
                    lv_listView.setAdapter(adatper = new TaskListAdapter<MyTaskItem>(mActivity, myTaskItemList, R.layout.layout_item_task) {
                    });
                    // The refresh header is stopped only when a pull-down started this load; loads
                    // triggered from onStart have no refresh in progress.
                    if (lv_listView.isRefreshing()) {
                        lv_listView.stopRefresh();
                        lv_listView.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case ConstantKeys.my_task: {
                // Same steps as the my_receiving case, but the new adapter is kept in adapter2,
                // which my_task_more notifies.
                try {
                    JSONArray tasks = new JSONObject(result).getJSONArray("tasks");
                    myTaskItemList = new ArrayList<MyTaskItem>();
                    myTaskItemList.clear();
                    if (tasks.length() < 6) {
                        lv_listView.setPullLoadEnable(false);
                        lv_listView.setAutoLoadEnable(false);

                    } else {
                        lv_listView.setPullLoadEnable(true);
                        lv_listView.setAutoLoadEnable(true);
                    }
                    for (int i = 0; i < tasks.length(); i++) {
                        MyTaskItem myTaskItem = gson.fromJson(tasks.getString(i), MyTaskItem.class);
                        myTaskItemList.add(myTaskItem);
                    }
                    lv_listView.setAdapter(adapter2 = new TaskListAdapter<MyTaskItem>(mActivity, myTaskItemList, R.layout.layout_item_task) {
                    });
                    if (lv_listView.isRefreshing()) {
                        lv_listView.stopRefresh();
                        lv_listView.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case ConstantKeys.my_receiving_more: {
                // Appends the next page. An empty array marks the end of the list through
                // setNoData; otherwise the rows go into the list shared with adatper.
                try {
                    JSONArray tasks = new JSONObject(result).getJSONArray("tasks");
                    if(tasks.length()==0){
                        lv_listView.setNoData();
                    }else {
                        for (int i = 0; i < tasks.length(); i++) {
                            MyTaskItem myTaskItem = gson.fromJson(tasks.getString(i), MyTaskItem.class);
                            myTaskItemList.add(myTaskItem);
                        }
                        // Needs adatper from an earlier my_receiving response; the appended rows
                        // show because the adapter holds this same list.
                        adatper.notifyDataSetChanged();
                        // Stops the load-more footer only while one is in progress and updates the
                        // time label.
                        if (lv_listView.isLodingMore()) {
                            lv_listView.stopLoadMore();
                            lv_listView.setRefreshTime(getTime());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case ConstantKeys.my_task_more: {
                // Same as my_receiving_more but notifies adapter2, the adapter built for the
                // my_task first page.
                try {
                    JSONArray tasks = new JSONObject(result).getJSONArray("tasks");
                    if(tasks.length()==0){
                        lv_listView.setNoData();
                    }else {
                        for (int i = 0; i < tasks.length(); i++) {
                            MyTaskItem myTaskItem = gson.fromJson(tasks.getString(i), MyTaskItem.class);
                            myTaskItemList.add(myTaskItem);
                        }
                        adapter2.notifyDataSetChanged();
                        if (lv_listView.isLodingMore()) {
                            lv_listView.stopLoadMore();
                            lv_listView.setRefreshTime(getTime());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The bundle passes the item's own type and id, which the detail screen for item type "1"
        // receives.
        bundle.putString("type",myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getType());
        bundle.putString("taskId",myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getId());
        // Rows in the "我的任务5" list open the payment screen instead of a detail screen, passing the
        // task id, the order number and the amount.
        if (type.equals("我的任务5")) {
            Intent intent = new Intent(mActivity, PayWayActivity.class);
            intent.putExtra("taskId",myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getId());
            intent.putExtra("orderNo",myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getOrderNo());
            // The money string is parsed as a whole number. A value such as "12.5" makes
            // Integer.parseInt throw NumberFormatException, and then no screen opens.
            intent.putExtra("money",Integer.parseInt(myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getMoney()));
            startActivity(intent);
        }else{
            // For every other tab, the item's own type picks the screen: "1" opens the video
            // detail screen with the full bundle, "2" opens the task detail screen, and any other
            // value opens nothing.
            if("1".equals(myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getType())){
                openActivity(VideoTaskDetailActivity.class,bundle);
            }
            if("2".equals(myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getType())){
                // The type "2" screen gets a separate bundle holding only the item id, under the
                // key "taskTypeId".
                Bundle bundle1 = new Bundle();
                bundle1.putString("taskTypeId",myTaskItemList.get(position-lv_listView.getHeaderViewsCount()).getId());
                openActivity(TaskDetailActivity.class,bundle1);
            }
        }

    }
}
