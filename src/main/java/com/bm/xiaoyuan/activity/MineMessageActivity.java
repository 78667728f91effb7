/*
 * Lists the user's notifications in a paged, pull-to-refresh list. Each row can be swiped to
 * reveal a delete action, and some rows offer agree and refuse buttons for a task-cancellation
 * request. A row button stores the row index in pos and the choice in isAgree, then opens a
 * confirmation dialog; its confirm button reaches onClick. onClick picks a review endpoint from
 * the notification's notifType, posts it, and records the case in select. done dispatches every
 * response by request code: page loads fill or extend notifications, a delete reloads page 1, and
 * a review response hides that row's buttons and shows a message chosen by select. Tapping a row
 * opens MineMessageDetailActivity with the title, date and content.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MyMessageItem;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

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

public class MineMessageActivity extends BaseFragmentActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView lv_listView;
    private MyMessageAdapter myMessageAdapter;
    private List<MyMessageItem> notifications;
    private MMessageAdapter adapter;
    /**
     * Index into notifications of the row whose agree or refuse button was tapped last. It is
     * written by the row listeners and read later by onClick and done.
     */
    private int pos;
    /**
     * Set by the row buttons just before the dialog opens; onClick reads it to choose between
     * agreeing and refusing.
     */
    private Boolean isAgree=false;
    private int currentPage=1;
    /**
     * Empty until a confirm is sent. It then holds order_1 or order_2 for notifType "1", and
     * receive_1 or receive_2 for notifType "2"; suffix 1 means agree and 2 means refuse, matching
     * the success parameter.
     */
    private  String select="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_mine_message);
        setTitleName("我的消息");
        lv_listView= (XListView) findViewById(R.id.lv_listView);
        lv_listView.setPullRefreshEnable(true);
        lv_listView.setXListViewListener(this);
        lv_listView.setRefreshTime(getTime());

        notifications=new ArrayList<>();
        request();

        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // The click position counts header rows, so the header count is subtracted to
                // index notifications. For example, with one header, position 3 maps to item 2.
                bundle.putString("title",notifications.get(position-lv_listView.getHeaderViewsCount()).getTitle());
                bundle.putString("createDate",notifications.get(position-lv_listView.getHeaderViewsCount()).getCreateDate());
                bundle.putString("content",notifications.get(position-lv_listView.getHeaderViewsCount()).getContent());
                openActivity(MineMessageDetailActivity.class,bundle);
            }
        });
    }

    public void request() {

        Map<String,String> params=new LinkedHashMap<>();
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("pageno", ""+currentPage);
        httpRequest.postMap("https://server.campus.example/app/user/getUserNotifications.json", this, params, ConstantKeys.my_message, true);
    }

    @Override
    public void done(String message, int requestCode, String response) {
        switch (requestCode){
            case ConstantKeys.release_cancel_order:
                // child views are indexed from the first visible row
                View childAt = lv_listView.getChildAt(pos + lv_listView.getHeaderViewsCount() - lv_listView.getFirstVisiblePosition());
                // getChildAt returns null when the row is scrolled off screen. In that case
                // nothing is changed, and the row keeps its buttons when it is drawn again, since
                // fillValues decides them from the item data alone.
                if (childAt == null) {
                    break;
                }
                LinearLayout ll_button= (LinearLayout) childAt.findViewById(R.id.ll_button);
                ll_button.setVisibility(View.GONE);
                TextView tv_tell= (TextView) childAt.findViewById(R.id.tv_tell);
                // Agreeing shows a message that the task became complete; refusing shows one that
                // the task continues unchanged. Any other select value, such as the initial "",
                // leaves tv_tell hidden.
                if(select.equals("order_1")||select.equals("receive_1")) {
                    tv_tell.setText("您已同意取消该任务，状态更改为交易完成");
                    tv_tell.setVisibility(View.VISIBLE);
                }
                if(select.equals("order_2")||select.equals("receive_2")) {
                    tv_tell.setText("您已不同意取消该任务，状态不变，任务继续");
                    tv_tell.setVisibility(View.VISIBLE);
                }
                break;
            // 1032 is the request code that onClick passes for notifType "1" reviews. It is
            // handled exactly like release_cancel_order.
            case  1032:
                View childAt1 = lv_listView.getChildAt(pos + lv_listView.getHeaderViewsCount() - lv_listView.getFirstVisiblePosition());
                if (childAt1 == null) {
                    break;
                }
                LinearLayout ll_button1= (LinearLayout) childAt1.findViewById(R.id.ll_button);
                ll_button1.setVisibility(View.GONE);
                TextView tv_tell1= (TextView) childAt1.findViewById(R.id.tv_tell);
                if(select.equals("order_1")||select.equals("receive_1")) {
                    tv_tell1.setText("您已同意取消该任务，状态更改为交易完成");
                    tv_tell1.setVisibility(View.VISIBLE);
                }
                if(select.equals("order_2")||select.equals("receive_2")) {
                    tv_tell1.setText("您已不同意取消该任务，状态不变，任务继续");
                    tv_tell1.setVisibility(View.VISIBLE);
                }
                break;
            case ConstantKeys.my_message:
                try {
                    JSONObject object=new JSONObject(response);
                    JSONArray array=object.getJSONArray("notifications");
                    notifications.clear();

                    // No limit is sent with this request, so the 6 is compared against whatever
                    // page size the server returns.
                    if (array.length() < 6) {
                        lv_listView.setPullLoadEnable(false);
                        lv_listView.setAutoLoadEnable(false);
                    } else {
                        lv_listView.setPullLoadEnable(true);
                        lv_listView.setAutoLoadEnable(true);
                    }

                    for (int j=0;j<array.length();j++){
                        MyMessageItem myMessageItem=gson.fromJson(array.getString(j),MyMessageItem.class);
                        notifications.add(myMessageItem);
                    }


                    // The adapter is created once; it reads notifications directly, so later loads
                    // only need notifyDataSetChanged.
                    if (myMessageAdapter==null){
                        myMessageAdapter=new MyMessageAdapter();
                        lv_listView.setAdapter(myMessageAdapter);
                    }else {
                        myMessageAdapter.notifyDataSetChanged();
                    }

                    if (lv_listView.isRefreshing()) {
                        lv_listView.stopRefresh();
                        lv_listView.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.my_message_load_more:
                try {
                    JSONObject object=new JSONObject(response);
                    JSONArray array=object.getJSONArray("notifications");
                    // An empty page marks the end of the data and returns before stopLoadMore
                    // runs.
                    if (array.length()==0){
                        lv_listView.setNoData();
                        return;
                    }
                    for (int j=0;j<array.length();j++){
                        MyMessageItem myMessageItem=gson.fromJson(array.getString(j),MyMessageItem.class);
                        notifications.add(myMessageItem);
                    }
                    myMessageAdapter.notifyDataSetChanged();
                    if (lv_listView.isLodingMore()) {
                        lv_listView.stopLoadMore();
                        lv_listView.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.delete_message:
                // After a deletion the first page is fetched again. The my_message branch clears
                // the list, so the deleted row disappears and paging restarts from page 2.
                currentPage = 1;
                request();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                // The dialog is closed first, then the review request is built from the row saved
                // in pos.
                DialogManager.getInstance().disMissDialog();
                if (isAgree){   //同意取消
                    // For notifType "1", the current user is sent as userkey. For notifType "2",
                    // the notification's producer is sent as userkey and the current user as
                    // createUserKey. Any other notifType sends nothing and leaves select
                    // unchanged.
                    if ("1".equals(notifications.get(pos).getNotifType())) {
                        select="order_1";
                        Map<String,String> params=new LinkedHashMap<>();
                        params.put("taskId", notifications.get(pos).getTaskId());
                        params.put("userkey", myApp.getLoginUser().userkey);
                        params.put("taskType", notifications.get(pos).getTaskType());
                        // success "1" means agree to the cancellation; the refuse branch below
                        // sends "2".
                        params.put("success", "1");
                        params.put("notifiId", notifications.get(pos).getId());
                        // The response arrives in done under code 1032, where the row at pos is
                        // updated.
                        httpRequest.postMap("https://server.campus.example/app/task/receiveReviewCancelTask.json", this, params, 1032, true);
                    } else if ("2".equals(notifications.get(pos).getNotifType())) {
                        select="receive_1";
                        Map<String,String> params=new LinkedHashMap<>();
                        params.put("taskId", notifications.get(pos).getTaskId());
                        params.put("userkey", notifications.get(pos).getProducer());
                        params.put("createUserKey", myApp.getLoginUser().userkey);
                        params.put("taskType", notifications.get(pos).getTaskType());
                        params.put("success", "1");
                        params.put("notifiId", notifications.get(pos).getId());
                        httpRequest.postMap("https://server.campus.example/app/task/createReviewCancelTask.json", this, params, ConstantKeys.release_cancel_order, true);
                    }
                }else{      //不同意取消
                    if ("1".equals(notifications.get(pos).getNotifType())) {
                        select="order_2";
                        Map<String,String> params=new LinkedHashMap<>();
                        params.put("taskId", notifications.get(pos).getTaskId());
                        params.put("userkey", myApp.getLoginUser().userkey);
                        params.put("taskType", notifications.get(pos).getTaskType());
                        params.put("success", "2");
                        params.put("notifiId", notifications.get(pos).getId());
                        httpRequest.postMap("https://server.campus.example/app/task/receiveReviewCancelTask.json", this, params, 1032, true);
                    }else if ("2".equals(notifications.get(pos).getNotifType())) {
                        select="receive_2";

                        Map<String,String> params=new LinkedHashMap<>();
                        params.put("taskId", notifications.get(pos).getTaskId());
                        params.put("userkey", notifications.get(pos).getProducer());
                        params.put("createUserKey", myApp.getLoginUser().userkey);
                        params.put("taskType", notifications.get(pos).getTaskType());
                        params.put("success", "2");
                        params.put("notifiId", notifications.get(pos).getId());
                        httpRequest.postMap("https://server.campus.example/app/task/createReviewCancelTask.json", this, params, ConstantKeys.release_cancel_order, true);
                    }

                }
                break;
        }
    }

    private String getTime() {
        SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date date=new Date(System.currentTimeMillis());

        return format.format(date);
    }

    @Override
    public void onRefresh() {
        // Loading page 1 through request() goes through the my_message branch of done, which
        // replaces the list.
        currentPage=1;
        request();
    }

    @Override
    public void onLoadMore() {
        // request() is not reused here because the response needs the load-more code, which makes
        // done append instead of replace.
        currentPage++;

        Map<String,String> params=new LinkedHashMap<>();
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("pageno", ""+currentPage);
        httpRequest.postMap("https://server.campus.example/app/user/getUserNotifications.json", this, params,ConstantKeys.my_message_load_more, true);
    }

    /**
     * Swipe-enabled adapter over notifications. Its view fields are overwritten on every
     * fillValues call, so they only point at the row bound most recently; the listeners rely on
     * the captured position instead.
     */
    class MyMessageAdapter extends BaseSwipeAdapter{
        private TextView left_remove, tv_tell;
        private Button not_agree,yes_agree;
        private LinearLayout ll_button;
        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Id of the swipe container inside each row layout that BaseSwipeAdapter controls.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflated with a null parent, so layout parameters from the row's root element are
            // not applied against the list.
            View v = LayoutInflater.from(MineMessageActivity.this).inflate(R.layout.layout_item_message, null);
            return v;
        }

        @Override
        public void fillValues(final int position, View convertView){
            final MyMessageItem item =notifications.get(position);
            left_remove= (TextView) convertView.findViewById(R.id.left_remove);
            tv_tell= (TextView) convertView.findViewById(R.id.tv_tell);
            not_agree= (Button) convertView.findViewById(R.id.not_agree);
            yes_agree= (Button) convertView.findViewById(R.id.yes_agree);
            ll_button= (LinearLayout) convertView.findViewById(R.id.ll_button);

            TextView tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(item.getTitle());
            TextView tv_time= (TextView) convertView.findViewById(R.id.tv_time);
            tv_time.setText(item.getCreateDate());
            TextView tv_desc= (TextView) convertView.findViewById(R.id.tv_desc);
            tv_desc.setText(item.getContent());

            // Agree and refuse buttons appear only when type is "2" and isReview is "1". This
            // checks getType, while onClick branches on getNotifType.
            if("2".equals(notifications.get(position).getType())&&"1".equals(notifications.get(position).getIsReview())){
                ll_button.setVisibility(View.VISIBLE);
            } else {
                ll_button.setVisibility(View.GONE);
            }
            // Hidden on every bind, so an outcome message set in done vanishes whenever the row is
            // redrawn, for example after scrolling or notifyDataSetChanged.
            tv_tell.setVisibility(View.GONE);

            // Delete uses the position captured at bind time and reads the item when clicked. Its
            // response is routed to the delete_message branch of done.
            left_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMessageItem item = notifications.get(position);
                    Map<String,String> params=new LinkedHashMap<>();
                    params.put("notifId", item.getId());

                    httpRequest.postMap("https://server.campus.example/app/user/delNotification.json", MineMessageActivity.this, params, ConstantKeys.delete_message, true);
                }
            });

            not_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAgree=false;
                    // pos must be set before the dialog opens, because the confirm button's
                    // onClick reads it.
                    pos=position;
                    DialogManager.getInstance().showConfirmPay(MineMessageActivity.this,MineMessageActivity.this,"确认不同意取消任务?");
                }
            });

            yes_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAgree=true;
                    pos=position;
                    DialogManager.getInstance().showConfirmPay(MineMessageActivity.this,MineMessageActivity.this,"确认同意取消任务?");
                }
            });
        }

        @Override
        public int getCount() {
            // Returns 0 while notifications is null; otherwise the row count follows the list
            // size.
            return notifications==null?0:notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across deletions.
            return position;
        }
    }

    /**
     * Binds title, date and description by position from the activity's notifications, not from
     * the item argument.
     */
    class MMessageAdapter extends BaseCommonAdapter{

        public MMessageAdapter(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            TextView tv_name= (TextView) helper.getView(R.id.tv_name);
            TextView tv_time= (TextView) helper.getView(R.id.tv_time);
            TextView tv_desc= (TextView) helper.getView(R.id.tv_desc);
            tv_name.setText(notifications.get(position).getTitle());
            tv_time.setText(notifications.get(position).getCreateDate());
            tv_desc.setText(notifications.get(position).getContent());
        }
    }
}
