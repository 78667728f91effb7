/*
 * Shows a task that the logged-in user published and lets them act on the people attached to it.
 * onCreate binds the views and calls requestMessage, which posts a profile request and a
 * task-detail request. Their responses return through done, keyed by request code, and fill the
 * header, the type and image grids, four collapsible panels of user rows, and the comment list.
 * onClick toggles the panels and posts praise or tread. Row buttons and the clear button first
 * store an action code in tag and a row user in rowUser, then open a confirm dialog whose confirm
 * button reads both fields to pick the request to send.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.adapter.PersonTaskImageAdapter;
import com.bm.xiaoyuan.adapter.PersonTaskTypeAdapter;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.PersonCommentsItem;
import com.bm.xiaoyuan.bean.PersonMessage;
import com.bm.xiaoyuan.bean.PersonTaskDetail;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.widget.RoundImageView;
import com.bm.xiaoyuan.widget.ScrollListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务
 *
 */
public class IssueTaskActivity extends BaseFragmentActivity implements View.OnClickListener {

    private GridView task_type;
    private List<String> typeList;
    private GridView task_image;
    private TextView tv_content;
    private TextView tv_begin;
    private TextView tv_stop;
    private TextView tv_praise;
    private TextView tv_message;
    private RoundImageView iv_pic;
    private TextView tv_money;
    private LinearLayout ll_wait_accept_order;
    private LinearLayout ll_wait_accept_order1;
    private LinearLayout ll_accept_person;
    private LinearLayout ll_accept_person1;
    private LinearLayout ll_wait_comment;
    private LinearLayout ll_wait_comment1;
    private LinearLayout ll_transaction_complete;
    private LinearLayout ll_transaction_complete1;
    private List<String> taskImageList;
    private PersonTaskImageAdapter personTaskImageAdapter;
    private PersonMessage personMessage;
    private TextView tv_title_name;
    private TextView tv_name;
    private TextView tv_create_time;
    private PersonTaskDetail personTaskDetail;
    private TextView tv_comment;
    /**
     * Each of these four flags is true while its panel counts as expanded; onClick hides the panel
     * when the flag is true, shows it when false, then flips the flag.
     */
    private boolean isLl_wait_accept_order;
    private boolean isLl_accept_person;
    private boolean isLl_wait_comment;
    private boolean isLl_transaction_complete;
    private ImageView iv_arrow1;
    private ImageView iv_arrow2;
    private ImageView iv_arrow3;
    private ImageView iv_arrow4;
    /**
     * Rebuilt from the detail response each time it arrives; each row inflated from these lists is
     * added to the matching panel below.
     */
    private List<User> electionList;
    private List<User> underwayList;
    private List<User> completeList;
    private List<User> evaluationList;
    /** The user of the row whose button opened the confirm dialog. */
    private User rowUser;
    /**
     * Intent extras; this screen reads "taskId" for every request and "type", which it sends on as
     * "taskType".
     */
    private Bundle bundle;
    private ScrollListView lv_listview;
    private List<PersonCommentsItem> comments;
    /**
     * The string "false" is the only value that lets the praise and tread taps post; done sets it
     * from the detail response and sets it to "true" once a praise response returns. Being static,
     * it is shared by every instance of this activity.
     */
    private static String isPraise;
    /**
     * Praise count parsed from the detail response; onClick shows this value plus one on a tap but
     * never stores the increment.
     */
    private static int priase;
    /**
     * Tread count parsed from the detail response, used the same way as priase for the tread tap.
     */
    private static int message;
    /**
     * Action code for the pending confirm dialog: 0 clear, 1 let the user accept, 2 cancel the
     * acceptance, 3 confirm completion. It starts at 0 and is set just before each dialog opens.
     */
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_issue_task2);
        setTitleName("发布任务");
        // The extras must carry "taskId" and "type"; getExtras returns null when the intent has no
        // extras, and every later bundle read would then fail.
        bundle = this.getIntent().getExtras();
        TextView tv_right = findTextViewById(R.id.tv_right);
        // The title bar's right text becomes the clear action; its click sets tag 0 and asks for
        // confirmation.
        tv_right.setText("清算");
        tv_right.setVisibility(View.VISIBLE);
        iv_pic = (RoundImageView) findViewById(R.id.iv_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_money = (TextView) findViewById(R.id.tv_money);
        task_type = (GridView) findViewById(R.id.task_type);
        task_image = (GridView) findViewById(R.id.task_image);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_begin = (TextView) findViewById(R.id.tv_begin);
        tv_stop = (TextView) findViewById(R.id.tv_stop);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        tv_message = (TextView) findViewById(R.id.tv_message);
        RelativeLayout rl_portrait = (RelativeLayout) findViewById(R.id.rl_portrait);
        ll_wait_accept_order = (LinearLayout) findViewById(R.id.ll_wait_accept_order);
        ll_wait_accept_order1 = (LinearLayout) findViewById(R.id.ll_wait_accept_order1);
        ll_accept_person = (LinearLayout) findViewById(R.id.ll_accept_person);
        ll_accept_person1 = (LinearLayout) findViewById(R.id.ll_accept_person1);
        ll_wait_comment = (LinearLayout) findViewById(R.id.ll_wait_comment);
        ll_wait_comment1 = (LinearLayout) findViewById(R.id.ll_wait_comment1);
        ll_transaction_complete = (LinearLayout) findViewById(R.id.ll_transaction_complete);
        ll_transaction_complete1 = (LinearLayout) findViewById(R.id.ll_transaction_complete1);
        iv_arrow1 = (ImageView) findViewById(R.id.iv_arrow1);
        iv_arrow2 = (ImageView) findViewById(R.id.iv_arrow2);
        iv_arrow3 = (ImageView) findViewById(R.id.iv_arrow3);
        iv_arrow4 = (ImageView) findViewById(R.id.iv_arrow4);
        // Sends both requests before the remaining listeners are attached; their results are
        // applied only when done is called with the matching request code.
        requestMessage();
        rl_portrait.setOnClickListener(this);
        lv_listview = (ScrollListView) findViewById(R.id.lv_listview);
        // All four panels start flagged as expanded, so the first tap on a header hides its rows
        // and shows the down arrow.
        isLl_wait_accept_order = true;
        isLl_accept_person = true;
        isLl_wait_comment = true;
        isLl_transaction_complete = true;
        ll_wait_accept_order.setOnClickListener(this);
        ll_accept_person.setOnClickListener(this);
        ll_wait_comment.setOnClickListener(this);
        ll_transaction_complete.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        ll_wait_accept_order1.setOnClickListener(this);
        tv_praise.setOnClickListener(this);
        tv_message.setOnClickListener(this);
    }

    /**
     * Both posts carry the logged-in user's key; the detail request also sends the task id from
     * the extras. The two results return under different request codes, so done can tell them
     * apart.
     */
    public void requestMessage() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userkey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://api.campus.example/service/user/getUserInfo.json", this, params, ConstantKeys.person_message, false);
        Map<String, String> param = new LinkedHashMap<>();
        param.put("userkey", myApp.getLoginUser().userkey);
        param.put("taskId", bundle.getString("taskId"));
        httpRequest.postMap("https://api.campus.example/service/task/getIndividualTaskDetail.json", this, param, ConstantKeys.person_task_detail, true);
    }

    /**
     * Applies a response by request code: profile into the header, task detail into the lists and
     * counts, clearing closes the screen, praise locks further taps, and code 21 confirms the
     * accept action.
     */
    @Override
    public void done(String msg, int requestCode, String response) {
        switch (requestCode) {
            case ConstantKeys.person_message:
                // The profile response fills only the avatar and the name in the header.
                personMessage = gson.fromJson(response, PersonMessage.class);
                ImageLoader.getInstance().displayImage(personMessage.getLogo(), iv_pic, myApp.options);
                tv_name.setText(personMessage.getName());
                break;
            case ConstantKeys.person_task_detail:
                try {
                    JSONObject obj = new JSONObject(response);
                    // getJSONArray throws JSONException when a key is absent, which skips every
                    // list after it to the catch; the gson parsing after the try still runs.
                    JSONArray array = obj.getJSONArray("types");
                    typeList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        typeList.add(array.getString(i));
                    }
                    task_type.setAdapter(new PersonTaskTypeAdapter(typeList, this));
                    JSONArray array2 = obj.getJSONArray("images");
                    taskImageList = new ArrayList<>();
                    for (int i = 0; i < array2.length(); i++) {
                        taskImageList.add(array2.getString(i));
                    }
                    task_image.setAdapter(new PersonTaskImageAdapter(taskImageList, this));

                    JSONArray array3 = obj.getJSONArray("electionList");
                    electionList = new ArrayList<>();
                    for (int i = 0; i < array3.length(); i++) {
                        // Each array element is turned back into JSON text with getString and
                        // parsed by gson into a User.
                        User user = gson.fromJson(array3.getString(i), User.class);
                        electionList.add(user);
                    }
                    // Each list inflates its rows into its own panel. Earlier children are not
                    // removed, so each 1022 response adds a full set of rows.
                    for (int i = 0; i < electionList.size(); i++) {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.add_item_electionlist, null);
                        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic1);
                        ImageLoader.getInstance().displayImage(electionList.get(i).logo, iv_pic, myApp.options);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name1);
                        tv_name.setText(electionList.get(i).nickName);
                        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_time.setText(electionList.get(i).date);
                        // Tapping this button sets tag 1 in onClick and asks whether this user may
                        // accept the task.
                        TextView tv_let_her_accept = (TextView) view.findViewById(R.id.tv_let_her_accept);
                        // Row buttons reach onClick by view id and carry their row's user as tag.
                        tv_let_her_accept.setTag(electionList.get(i));
                        tv_let_her_accept.setOnClickListener(this);
                        ll_wait_accept_order1.addView(view);
                    }

                    JSONArray array4 = obj.getJSONArray("underwayList");
                    underwayList = new ArrayList<>();
                    for (int i = 0; i < array4.length(); i++) {
                        User user = gson.fromJson(array4.getString(i), User.class);
                        underwayList.add(user);
                    }
                    for (int i = 0; i < underwayList.size(); i++) {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.add_item_underwaylist, null);
                        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic2);
                        ImageLoader.getInstance().displayImage(underwayList.get(i).logo, iv_pic, myApp.options);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name2);
                        tv_name.setText(underwayList.get(i).nickName);
                        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_time.setText(underwayList.get(i).date);
                        // Underway rows carry two tagged buttons: btn cancels this user's
                        // acceptance (tag 2) and btn5 confirms they finished (tag 3).
                        TextView btn = (TextView) view.findViewById(R.id.btn);
                        btn.setTag(underwayList.get(i));
                        btn.setOnClickListener(this);
                        TextView btn5 = (TextView) view.findViewById(R.id.btn5);
                        btn5.setTag(underwayList.get(i));
                        btn5.setOnClickListener(this);
                        ll_accept_person1.addView(view);
                    }

                    JSONArray array5 = obj.getJSONArray("completeList");
                    completeList = new ArrayList<>();
                    for (int i = 0; i < array5.length(); i++) {
                        User user = gson.fromJson(array5.getString(i), User.class);
                        completeList.add(user);
                    }
                    for (int i = 0; i < completeList.size(); i++) {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.add_item_completelist, null);
                        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic3);
                        ImageLoader.getInstance().displayImage(completeList.get(i).logo, iv_pic, myApp.options);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name3);
                        tv_name.setText(completeList.get(i).nickName);
                        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_time.setText(completeList.get(i).date);
                        // btn6 carries no user tag; its click only opens the comment screen, so no
                        // row data reaches it.
                        TextView btn6 = (TextView) view.findViewById(R.id.btn6);
                        btn6.setOnClickListener(this);
                        ll_wait_comment1.addView(view);
                    }

                    JSONArray array6 = obj.getJSONArray("evaluationList");
                    evaluationList = new ArrayList<>();
                    for (int i = 0; i < array6.length(); i++) {
                        User user = gson.fromJson(array6.getString(i), User.class);
                        evaluationList.add(user);
                    }
                    for (int i = 0; i < evaluationList.size(); i++) {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.add_item_evaluationlist, null);
                        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic4);
                        ImageLoader.getInstance().displayImage(evaluationList.get(i).logo, iv_pic, myApp.options);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name4);
                        tv_name.setText(evaluationList.get(i).nickName);
                        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_time.setText(evaluationList.get(i).date);
                        // Like btn6, btn7 has no tag and only opens the evaluation screen.
                        TextView btn7 = (TextView) view.findViewById(R.id.btn7);
                        btn7.setOnClickListener(this);
                        ll_transaction_complete1.addView(view);
                    }
                    JSONArray array7 = obj.getJSONArray("comments");
                    comments = new ArrayList<>();
                    for (int i = 0; i < array7.length(); i++) {
                        PersonCommentsItem personCommentsItem = gson.fromJson(array7.getString(i), PersonCommentsItem.class);
                        comments.add(personCommentsItem);
                    }
                    // The heading shows the count only when there are comments, for example 3
                    // comments give "任务评论 (3)"; an empty list leaves the bare heading.
                    TextView comment_count = (TextView) findViewById(R.id.comment_count);
                    if (comments.size() > 0) {
                        comment_count.setText("任务评论 (" + comments.size() + ")");
                    } else {
                        comment_count.setText("任务评论");
                    }
                    // The adapter is built over the comments field, so convert can read
                    // comments.get(position), which is the same element as item.
                    lv_listview.setAdapter(new BaseCommonAdapter<PersonCommentsItem>(this, comments, R.layout.layout_item_taskdetail_comment) {
                        @Override
                        public void convert(ViewHolder helper, PersonCommentsItem item, int position) {
                            ImageView iv_image = helper.getView(R.id.iv_image);
                            TextView tv_comment_name = helper.getView(R.id.tv_comment_name);
                            TextView tv_comment_content = helper.getView(R.id.tv_comment_content);
                            TextView tv_time = helper.getView(R.id.tv_time);
                            ImageLoader.getInstance().displayImage(comments.get(position).getCommentUser().getLogo(), iv_image, myApp.options);
                            tv_comment_name.setText(comments.get(position).getCommentUser().getNickName());
                            tv_comment_content.setText(comments.get(position).getContent());
                            tv_time.setText(comments.get(position).getCreateDate());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The full response is parsed a second time into PersonTaskDetail for the task
                // fields and counts. This sits outside the try, so it runs even if the JSON lists
                // above failed to parse.
                personTaskDetail = gson.fromJson(response, PersonTaskDetail.class);
                tv_money.setText(personTaskDetail.getTask().getMoney());
                tv_create_time.setText(personTaskDetail.getTask().getCreateDate());
                // Only the first ten characters of each date are shown, for example the yyyy-MM-dd
                // part of a longer timestamp.
                tv_begin.setText("开始：" + personTaskDetail.getTask().getStartDate().toString().substring(0, 10));
                tv_stop.setText("截止：" + personTaskDetail.getTask().getEndDate().toString().substring(0, 10));
                tv_title_name.setText(personTaskDetail.getTask().getTaskName());
                tv_content.setText(personTaskDetail.getTask().getContent());
                // These three values feed onClick: isPraise decides whether praise and tread taps
                // post, and the two counts are the base for their "+1" display.
                isPraise = personTaskDetail.getIsPraise();
                priase = Integer.parseInt(personTaskDetail.getPraiseCount());
                message = Integer.parseInt(personTaskDetail.getTreadCount());
                // Counts are displayed with a trailing "+", so a count of 12 shows as "12+".
                tv_comment.setText(personTaskDetail.getCommentCount() + "+");
                tv_praise.setText(priase + "+");
                tv_message.setText(message + "+");
                break;
            case ConstantKeys.task_balance:
                // A clearing response ends this screen, returning the user to the previous one.
                finish();
                break;
            case ConstantKeys.person_priase:
                // Praise and tread both post under this request code, so either response locks
                // both buttons for the rest of the session.
                isPraise = "true";
                Log.e("devlog", "成功");
                break;
            // Request code 21 is sent only by the tag 1 confirm, letting the chosen user accept.
            case 21:// 让他接单
                Toast.makeText(getApplicationContext(), "让他接单成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    /**
     * Dispatches taps by view id. Several ids come from the inflated rows and the confirm dialog,
     * not from the main layout, and all of them use this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wait_accept_order://待接单人员
                // Example: on the first tap the flag is true, so the rows are hidden and the arrow
                // points down; the flag then becomes false, and the next tap shows them again with
                // the up arrow.
                if (isLl_wait_accept_order) {
                    ll_wait_accept_order1.setVisibility(View.GONE);
                    iv_arrow1.setImageResource(R.drawable.arrow_down);
                } else {
                    ll_wait_accept_order1.setVisibility(View.VISIBLE);
                    iv_arrow1.setImageResource(R.drawable.arrow_up);
                }
                isLl_wait_accept_order = !isLl_wait_accept_order;
                break;
            // A tap on the waiting panel body opens the other comment screen with the task id,
            // passing "type" on under the key "taskType".
            case R.id.ll_wait_accept_order1:
                Bundle bundle2 = new Bundle();
                bundle2.putString("taskId", bundle.getString("taskId"));
                bundle2.putString("taskType", bundle.getString("type"));
                openActivity(OtherCommentActivity.class, bundle2);
                break;
            case R.id.ll_accept_person:
                if (isLl_accept_person) {
                    ll_accept_person1.setVisibility(View.GONE);
                    iv_arrow2.setImageResource(R.drawable.arrow_down);
                } else {
                    ll_accept_person1.setVisibility(View.VISIBLE);
                    iv_arrow2.setImageResource(R.drawable.arrow_up);
                }
                isLl_accept_person = !isLl_accept_person;
                break;
            case R.id.ll_wait_comment:
                if (isLl_wait_comment) {
                    ll_wait_comment1.setVisibility(View.GONE);
                    iv_arrow3.setImageResource(R.drawable.arrow_down);
                } else {
                    ll_wait_comment1.setVisibility(View.VISIBLE);
                    iv_arrow3.setImageResource(R.drawable.arrow_up);
                }
                isLl_wait_comment = !isLl_wait_comment;
                break;
            case R.id.ll_transaction_complete:
                if (isLl_transaction_complete) {
                    ll_transaction_complete1.setVisibility(View.GONE);
                    iv_arrow4.setImageResource(R.drawable.arrow_down);
                } else {
                    ll_transaction_complete1.setVisibility(View.VISIBLE);
                    iv_arrow4.setImageResource(R.drawable.arrow_up);
                }
                isLl_transaction_complete = !isLl_transaction_complete;
                break;
            // Tread only acts while isPraise is "false"; it shows the tread count plus one, for
            // example 5 becomes "6+", and posts with isPraise "2". Praise below posts the same
            // request with "1".
            case R.id.tv_message://点踩
                if ("false".equals(isPraise)) {
                    tv_message.setText(message + 1 + "+");
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("userkey", myApp.getLoginUser().userkey);
                    params.put("taskId", bundle.getString("taskId"));
                    params.put("taskType", bundle.getString("type"));
                    params.put("isPraise", "2");
                    httpRequest.postMap("https://api.campus.example/service/task/addTaskPraise.json", this, params, ConstantKeys.person_priase, true);
                }
                break;
            case R.id.tv_praise://点赞
                // Praise follows the same rule as tread, showing priase + 1 without changing the
                // stored count.
                if ("false".equals(isPraise)) {
                    tv_praise.setText(priase + 1 + "+");
                    Log.e("11111111", bundle.getString("taskId"));
                    Log.e("11111111", bundle.getString("type"));
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("userkey", myApp.getLoginUser().userkey);
                    params.put("taskId", bundle.getString("taskId"));
                    params.put("taskType", bundle.getString("type"));
                    params.put("isPraise", "1");
                    httpRequest.postMap("https://api.campus.example/service/task/addTaskPraise.json", this, params, ConstantKeys.person_priase, true);
                }
                break;
            // The confirm button of the dialog opened by one of the buttons below. Each case
            // closes the dialog first, then posts the request chosen by tag; a tag value outside 0
            // to 3 does nothing.
            case R.id.btn_confirm:
                switch (tag) {
                    case 0:
                        DialogManager.getInstance().disMissDialog();
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("userkey", myApp.getLoginUser().userkey);
                        params.put("taskId", bundle.getString("taskId"));
                        // Clearing sends only the current user's key and the task id, so rowUser
                        // is not read in this case.
                        httpRequest.postMap("https://api.campus.example/service/task/taskClearing.json", this, params, ConstantKeys.task_balance, true);
                        break;
                    case 1://让他接单
                        DialogManager.getInstance().disMissDialog();
                        Map<String, String> params1 = new LinkedHashMap<>();
                        // Cases 1 to 3 act on rowUser, the user of the tapped row, and send the
                        // logged-in user's key as createUserKey.
                        params1.put("userkey", rowUser.userkey);
                        params1.put("taskId", bundle.getString("taskId"));
                        params1.put("createUserKey", myApp.getLoginUser().userkey);
                        httpRequest.postMap("https://api.campus.example/service/task/reviewTaskElectionUser.json", this, params1, 21, true);
                        break;
                    case 2://取消接单
                        DialogManager.getInstance().disMissDialog();
                        Map<String, String> params2 = new LinkedHashMap<>();
                        params2.put("userkey", rowUser.userkey);
                        params2.put("taskId", bundle.getString("taskId"));
                        // Only the cancel request also carries the task type from the extras.
                        params2.put("taskType", bundle.getString("type"));
                        params2.put("createUserKey", myApp.getLoginUser().userkey);
                        httpRequest.postMap("https://api.campus.example/service/task/createCancelTask.json", this, params2, 1027, true);
                        break;
                    case 3://完成任务
                        DialogManager.getInstance().disMissDialog();
                        Map<String, String> params3 = new LinkedHashMap<>();
                        params3.put("userkey", rowUser.userkey);
                        params3.put("taskId", bundle.getString("taskId"));
                        params3.put("createUserKey", myApp.getLoginUser().userkey);
                        // Cancel and complete post under the same request code, so their responses
                        // reach done in the same way.
                        httpRequest.postMap("https://api.campus.example/service/task/reviewTaskUnderwayUser.json", this, params3, 1027, true);
                        break;
                }

                break;
            case R.id.btn6://提交评论
                // Opens the comment submission screen with no extras; the row that was tapped is
                // not passed on.
                openActivity(SubmitCommodityCommentActivity.class);
                break;
            case R.id.tv_let_her_accept://让他接单
                // Stores the action and the row's user before showing the dialog, because the
                // confirm click arrives later as a separate btn_confirm event.
                tag = 1;
                rowUser = (User) v.getTag();
                DialogManager.getInstance().showConfirmPay(IssueTaskActivity.this, this, "确认让对方接单?");
                break;
            case R.id.btn7://评价
                openActivity(TransactionCompleteActivity.class);
                break;
            // The cancel button of an underway row; its tag holds that row's User and is read here
            // into rowUser.
            case R.id.btn://取消接单
                tag = 2;
                rowUser = (User) v.getTag();
                DialogManager.getInstance().showConfirmPay(IssueTaskActivity.this, this, "是否确认取消接单");
                break;
            // The complete button of an underway row, using the same tag pattern as btn with
            // action code 3.
            case R.id.btn5://完成任务
                tag = 3;
                rowUser = (User) v.getTag();
                DialogManager.getInstance().showConfirmPay(IssueTaskActivity.this, this, "确认对方已完成任务?");
                break;
            case R.id.tv_right://清算
                // Clearing sets tag 0 but leaves rowUser unchanged; case 0 of the confirm branch
                // does not use rowUser.
                tag = 0;
                DialogManager.getInstance().showConfirmPay(IssueTaskActivity.this, this, "确认清算全部任务?");
                break;
        }
    }
}
